/*
 * Supplies a new holder per banner page; ConvenientBanner casts the result to PageHolder.
 */
package com.vellavik.dwzb.view;

public interface PageHolderCreator {
    Object createHolder();
}
