package com.obvidor.membermanagementsystem;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 银行卡号输入框
 * <p>
 * Shows the number in groups of four separated by spaces ("6222 0000 1111 2222"); callers remove
 * the spaces before using it. Once six digits are typed it looks up the issuing bank by the card's
 * prefix (BIN) and reports it through BankCardListener.
 */
public class BandCardEditText extends EditText {
    /**
     * Card-number prefixes of a few well-known banks and the bank each belongs to.
     */
    private static final String[][] BANK_BINS = {
            {"622202", "中国工商银行"},
            {"622208", "中国工商银行"},
            {"621226", "中国工商银行"},
            {"622848", "中国农业银行"},
            {"622845", "中国农业银行"},
            {"436742", "中国建设银行"},
            {"622700", "中国建设银行"},
            {"621700", "中国建设银行"},
            {"621660", "中国银行"},
            {"601382", "中国银行"},
            {"622262", "交通银行"},
            {"622260", "交通银行"},
            {"622588", "招商银行"},
            {"621483", "招商银行"},
            {"621799", "中国邮政储蓄银行"},
            {"622188", "中国邮政储蓄银行"},
    };
    private static final int BIN_LENGTH = 6;

    private BankCardListener mListener;

    public interface BankCardListener {
        /**
         * @param name the bank that issued the card
         */
        void success(String name);

        /**
         * The prefix belongs to no bank in the table.
         */
        void failure();
    }

    public BandCardEditText(Context context) {
        this(context, null);
    }

    public BandCardEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public BandCardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(new CardNumberWatcher());
    }

    public void setBankCardListener(BankCardListener listener) {
        this.mListener = listener;
    }

    private class CardNumberWatcher implements TextWatcher {
        /**
         * Set while the watcher rewrites the text, so its own change is not handled again.
         */
        private boolean formatting;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (formatting) {
                return;
            }
            String text = s.toString();
            // Digits before the cursor, so the cursor stays after the same digit once spaces move.
            int cursor = getSelectionEnd() < 0 ? text.length() : getSelectionEnd();
            int digitsBeforeCursor = 0;
            StringBuilder digits = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c >= '0' && c <= '9') {
                    digits.append(c);
                    if (i < cursor) {
                        digitsBeforeCursor++;
                    }
                }
            }
            StringBuilder formatted = new StringBuilder();
            int newCursor = 0;
            for (int i = 0; i < digits.length(); i++) {
                if (i > 0 && i % 4 == 0) {
                    formatted.append(' ');
                }
                formatted.append(digits.charAt(i));
                if (i < digitsBeforeCursor) {
                    newCursor = formatted.length();
                }
            }
            if (!formatted.toString().equals(text)) {
                formatting = true;
                // The field's filters (a digits-only key listener, a maximum length) would drop
                // the spaces, so they are off while the grouped text is put in.
                InputFilter[] filters = s.getFilters();
                s.setFilters(new InputFilter[0]);
                s.replace(0, s.length(), formatted);
                s.setFilters(filters);
                formatting = false;
                setSelection(Math.min(newCursor, getText().length()));
            }
            checkBank(digits.toString());
        }
    }

    private void checkBank(String number) {
        if (mListener == null || number.length() < BIN_LENGTH) {
            return;
        }
        for (String[] bin : BANK_BINS) {
            if (number.startsWith(bin[0])) {
                mListener.success(bin[1]);
                return;
            }
        }
        mListener.failure();
    }
}
