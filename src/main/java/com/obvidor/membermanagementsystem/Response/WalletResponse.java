/*
 * Wraps a single double Amount in a bean with one getter and one setter.
 */
package com.obvidor.membermanagementsystem.Response;

public class WalletResponse {


    private double Amount;

    public double getAmount() {
        return Amount;
    }

    public void setAmount(double Amount) {
        this.Amount = Amount;
    }
}
