package brivomex.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * PayPal "Buy Now" links for printed invoices.
 */
public class PayPalUtilities {

    private static final String PAYPAL_URL = "https://www.paypal.com/cgi-bin/webscr";

    /**
     * A PayPal payment link that pays amount in currency (ISO code, e.g. "USD") to the PayPal
     * account email, with itemName as what is paid for (e.g. "Invoice 12").
     */
    public static String createPaymentLink(String email, String currency, BigDecimal amount, String itemName) {
        StringBuilder link = new StringBuilder(PAYPAL_URL);
        link.append("?cmd=_xclick");
        link.append("&business=").append(encode(email));
        link.append("&currency_code=").append(encode(currency));
        if (amount != null) {
            link.append("&amount=").append(amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
        }
        link.append("&item_name=").append(encode(itemName));
        return link.toString();
    }

    private static String encode(String value) {
        return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
