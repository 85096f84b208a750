/*
 * Callback interfaces: one reports cart events (item clicks, item count, one or all shop IDs,
 * total price), the other reports menu item clicks by position.
 */
package com.obvidor.membermanagementsystem.utils;

public class CallBack {

    public interface CartListener {
        void onItemClick(int position);

        void onCartNum(int cartNum);

        void onCarShopID(int id);

        void onCarALLShopID(String ids);

        void onCarTotalPrice(int totalPrice);
    }
    public interface OnMenuItemClickListener{
        void itemClick(int position);
    }
}
