package com.lordevik.shake.karshake.shop;

import com.lordevik.shake.utils.BaseFragment;

/** The shop screen of the main menu. */
public class Shop extends BaseFragment {
}
