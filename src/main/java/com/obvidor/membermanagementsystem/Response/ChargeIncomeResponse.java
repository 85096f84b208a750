/*
 * Holds one pile's yearly income totals and its month-by-month breakdown as plain getter and
 * setter fields, with no logic of its own.
 */
package com.obvidor.membermanagementsystem.Response;

import java.util.List;

/**
 * Income of one pile for a year: the totals plus one PileIncome row per month.
 */
public class ChargeIncomeResponse {

    /**
     * The amount is an int, so it holds whole units only and no fraction.
     */
    private int AmountSum;
    /**
     * Electricity is a double, unlike the amount, so partial units are kept.
     */
    private double ElectricitySum;
    /**
     * Stays null until setPileIncome is called; nothing replaces an unset list with an empty one.
     */
    private List<PileIncomeBean> PileIncome;

    public int getAmountSum() {
        return AmountSum;
    }

    public void setAmountSum(int AmountSum) {
        this.AmountSum = AmountSum;
    }

    public double getElectricitySum() {
        return ElectricitySum;
    }

    public void setElectricitySum(double ElectricitySum) {
        this.ElectricitySum = ElectricitySum;
    }

    public List<PileIncomeBean> getPileIncome() {
        return PileIncome;
    }

    public void setPileIncome(List<PileIncomeBean> PileIncome) {
        this.PileIncome = PileIncome;
    }

    /**
     * One month of the pile's income; Month is the text shown, such as "2024-03".
     */
    public static class PileIncomeBean {

        /**
         * A month's fields stay null and zero until their setters run.
         */
        private String Month;
        private int Amount;
        private double Electricity;

        public String getMonth() {
            return Month;
        }

        public void setMonth(String Month) {
            this.Month = Month;
        }

        public int getAmount() {
            return Amount;
        }

        public void setAmount(int Amount) {
            this.Amount = Amount;
        }

        public double getElectricity() {
            return Electricity;
        }

        public void setElectricity(double Electricity) {
            this.Electricity = Electricity;
        }
    }
}
