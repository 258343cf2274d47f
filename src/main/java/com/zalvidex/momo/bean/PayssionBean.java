package com.zalvidex.momo.bean;

/**
 * The answer of a Payssion order (ApiService.createPaysessionOrder). Nothing in the app calls that
 * endpoint or reads the answer, so it maps no fields.
 */
public class PayssionBean {
}
