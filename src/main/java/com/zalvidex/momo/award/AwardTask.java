/*
 * Empty class with no fields or methods, so it holds no state.
 */
package com.zalvidex.momo.award;

public class AwardTask {
}
