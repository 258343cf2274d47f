package com.zalvidex.momo.bean;

/**
 * A diamond product inside a discount offer (PayDiscountInfoDto.productList): the same fields as
 * any product.
 */
public class DiamondProductDto extends ProductBean {
}
