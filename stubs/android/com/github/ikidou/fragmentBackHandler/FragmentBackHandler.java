package com.github.ikidou.fragmentBackHandler;

/**
 * Stand-in for ikidou's FragmentBackHandler (not served by any registry): a fragment that may
 * consume Back.
 */
public interface FragmentBackHandler {

    /** @return true when the fragment consumed Back */
    boolean onBackPressed();
}
