package com.lordevik.shake.karshake.cardlist;

import com.lordevik.shake.utils.BaseFragment;

/** The card screen of the main menu. */
public class CardMenu extends BaseFragment {
}
