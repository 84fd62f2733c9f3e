/*
 * Declares CollectAdapter as a class with no fields or methods.
 */
package com.raldebex.waimai.adapter;

public class CollectAdapter {

}
