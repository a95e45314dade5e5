package brivomex.beans;

import brivomex.entities.InvoiceProductEntity;

/**
 * A line of an invoice. Lines of a new invoice are kept as its lazy products and stored with it by
 * Invoice.save.
 */
public class InvoiceProduct extends InvoiceProductEntity {

    public InvoiceProduct() {
    }
}
