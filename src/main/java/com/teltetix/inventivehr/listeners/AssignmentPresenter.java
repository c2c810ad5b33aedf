/*
 * One-method callback that receives a page number; it holds no state.
 */
package com.teltetix.inventivehr.listeners;

/**
 * Told by each assignment tab which page it shows.
 */
public interface AssignmentPresenter {
    void onPageChanged(int pageNo);
}
