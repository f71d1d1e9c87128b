package com.vellavik.dwzb.view;

// Gives ConvenientBanner a new PageHolder for each page.
public interface PageHolderCreator {
    Object createHolder();
}
