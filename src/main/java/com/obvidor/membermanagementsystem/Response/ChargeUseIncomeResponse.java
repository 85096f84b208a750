/*
 * Holds an overall AmountSum together with a list of per-product entries, each with an amount and
 * an electricity figure. Neither class implements Serializable, unlike the charge-info holder.
 * Both are plain getters and setters with no logic.
 */
package com.obvidor.membermanagementsystem.Response;

import java.util.List;

public class ChargeUseIncomeResponse {

        /**
         * Stored on its own, not computed from the list: setting list leaves it unchanged, so the
         * total and the entries' amounts can disagree.
         */
        private int AmountSum;
        private List<ListBean> list;

        public int getAmountSum() {
            return AmountSum;
        }

        public void setAmountSum(int AmountSum) {
            this.AmountSum = AmountSum;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * One row per product. Amount and Electricity are ints here, so any fractional values
         * cannot be held.
         */
        public static class ListBean {

            private int PID;
            private String SerialNumber;
            private String ProductName;
            private int Amount;
            private int Electricity;

            public int getPID() {
                return PID;
            }

            public void setPID(int PID) {
                this.PID = PID;
            }

            public String getSerialNumber() {
                return SerialNumber;
            }

            public void setSerialNumber(String SerialNumber) {
                this.SerialNumber = SerialNumber;
            }

            public String getProductName() {
                return ProductName;
            }

            public void setProductName(String ProductName) {
                this.ProductName = ProductName;
            }

            public int getAmount() {
                return Amount;
            }

            public void setAmount(int Amount) {
                this.Amount = Amount;
            }

            public int getElectricity() {
                return Electricity;
            }

            public void setElectricity(int Electricity) {
                this.Electricity = Electricity;
            }
        }
    }
