package com.brivevel.waimai.adapter;

/**
 * Declared only as an unused field in OrderDetailsFragment; its lists use CommonAdapter.
 */
public class OrderDetailsAdapter {
}
