package com.lordevik.shake.karshake.account;

import com.lordevik.shake.utils.BaseFragment;

/** The account screen of the main menu. */
public class AccountList extends BaseFragment {
}
