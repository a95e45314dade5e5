package brivomex.beans;

import brivomex.entities.EstimateProductEntity;

/**
 * A line of an estimate. Lines of a new estimate are kept as its lazy products and stored with it
 * by Estimate.saveAll.
 */
public class EstimateProduct extends EstimateProductEntity {

    public EstimateProduct() {
    }
}
