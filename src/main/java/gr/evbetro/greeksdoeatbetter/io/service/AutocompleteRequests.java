package gr.evbetro.greeksdoeatbetter.io.service;

import android.content.Context;

import java.util.LinkedList;

/**
 * The category ids of a screen's product autocomplete requests still waiting for their response,
 * oldest first. The service answers in request order, so each response belongs to the head of
 * this list.
 */
public class AutocompleteRequests {

    private final LinkedList<Integer> mCategoryIds = new LinkedList<>();

    /**
     * Asks for the category's names, unless a request for it is still waiting and brings them as
     * well.
     */
    public void request(Context context, int categoryId) {
        if (!mCategoryIds.contains(categoryId) && ApiService.getProductsAutoComplete(context, String.valueOf(categoryId)) != -1) {
            mCategoryIds.add(categoryId);
        }
    }

    /**
     * The category of the response now arriving, or null when it is not known.
     */
    public Integer poll() {
        return mCategoryIds.poll();
    }

    /**
     * A failed request is not known, so no waiting response can be matched to a category after it.
     */
    public void clear() {
        mCategoryIds.clear();
    }
}
