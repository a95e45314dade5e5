package brivomex.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormatSymbols;

import brivomex.entities.CompanyDetailsEntity;

/**
 * Text helpers for printed documents.
 */
public class SBStringUtils {

    /**
     * Regroups an amount formatted by NumberFormat (default locale) in the Indian way when
     * indianFormat is on: "1,234,567.89" becomes "12,34,567.89". Otherwise returns it as it is.
     */
    public static String formatAmount(boolean indianFormat, String amount) {
        if (!indianFormat || amount == null) {
            return amount;
        }
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        String grouping = String.valueOf(symbols.getGroupingSeparator());
        int point = amount.indexOf(symbols.getDecimalSeparator());
        String whole = point < 0 ? amount : amount.substring(0, point);
        String fraction = point < 0 ? "" : amount.substring(point);
        String sign = whole.startsWith("-") ? "-" : "";
        String digits = whole.substring(sign.length()).replace(grouping, "");
        if (digits.length() <= 3) {
            return sign + digits + fraction;
        }
        // The last three digits form one group, every two digits before them another.
        StringBuilder grouped = new StringBuilder(digits.substring(digits.length() - 3));
        String head = digits.substring(0, digits.length() - 3);
        while (head.length() > 2) {
            grouped.insert(0, grouping).insert(0, head.substring(head.length() - 2));
            head = head.substring(0, head.length() - 2);
        }
        grouped.insert(0, grouping).insert(0, head);
        return sign + grouped + fraction;
    }

    /**
     * A label as a title: trimmed, each word starting upper case ("tax invoice" gives "Tax
     * Invoice"); "" for null.
     */
    public static String formatLabel(String label) {
        if (label == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String word : label.trim().split("\\s+")) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(capitalize(word));
        }
        return sb.toString();
    }

    /**
     * An amount in words, after the company's currency name: "Euro One Thousand Two Hundred
     * Thirty Four and 56/100 Only" for "1234.56". The decimals are left out when withoutDecimals
     * is on or when they are zero; indian counts in lakhs and crores.
     */
    public static String amountInWords(boolean indian, String amount, CompanyDetailsEntity cd, boolean withoutDecimals) {
        BigDecimal value = new BigDecimal(amount);
        BigDecimal whole = value.setScale(0, RoundingMode.DOWN);
        StringBuilder sb = new StringBuilder();
        if (cd.getCurrency() != null) {
            sb.append(cd.getCurrency().getCurrencyName()).append(' ');
        }
        sb.append(Words.convert(whole.longValue(), indian).getNumberInWords());
        BigDecimal fraction = value.subtract(whole).abs();
        if (!withoutDecimals && fraction.signum() != 0) {
            sb.append(" and ").append(fraction.movePointRight(value.scale()).toBigInteger())
                    .append('/').append(BigDecimal.ONE.movePointRight(value.scale()).toBigInteger());
        }
        return sb.append(" Only").toString();
    }

    /**
     * First character upper case, the rest as it is; null and "" are returned as they are.
     */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }
}
