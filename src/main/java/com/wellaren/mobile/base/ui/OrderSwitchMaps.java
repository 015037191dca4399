/*
 * Maps each sort-order enum constant's ordinal to a fixed 1-based case number, so a switch can
 * branch on stable numbers even if the enum's declaration order changes.
 */
package com.wellaren.mobile.base.ui;

import com.wellaren.mobile.context.CategorySortOrder;
import com.wellaren.mobile.context.FeedSortOrder;

// Ordinal lookup tables used when switching over the sort order enums
final class OrderSwitchMaps {
    /**
     * Sized from the enum's values during class initialization, which runs before the static block
     * below fills the array.
     */
    static final int[] categorySortOrderMap = new int[CategorySortOrder.values().length];
    static final int[] feedSortOrderMap;

    static {
        try {
            // Slots that are never assigned stay 0, which matches no case number; if a constant
            // named here is absent at run time, NoSuchFieldError is swallowed and only that slot
            // stays 0.
            categorySortOrderMap[CategorySortOrder.ReadFirst.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            categorySortOrderMap[CategorySortOrder.UnreadFirst.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            categorySortOrderMap[CategorySortOrder.Title.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            categorySortOrderMap[CategorySortOrder.UserDefined.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // Assigned inside the block before its entries are set, because the field is final and has
        // no initializer.
        feedSortOrderMap = new int[FeedSortOrder.values().length];
        try {
            feedSortOrderMap[FeedSortOrder.PubDateAscending.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            feedSortOrderMap[FeedSortOrder.PubDateDescending.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            feedSortOrderMap[FeedSortOrder.ReadFirst.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            feedSortOrderMap[FeedSortOrder.UnreadFirst.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            feedSortOrderMap[FeedSortOrder.Title.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            feedSortOrderMap[FeedSortOrder.UserDefined.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
    }
}
