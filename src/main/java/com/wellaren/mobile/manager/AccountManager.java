package com.wellaren.mobile.manager;

import android.accounts.Account;

import com.wellaren.mobile.account.ListEntry;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.util.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

// The Google accounts of the device and the sign-in of this app (the configured user token)
public class AccountManager {

	private final ApplicationContext appContext;
	// The Google accounts found by the last getAccounts()
	public List<ListEntry> googleAccounts;

	public AccountManager(ApplicationContext appContext) {
		this.appContext = appContext;
		getAccounts();
	}

	public boolean isLoggedIn() {
		return appContext.config.userToken != null && appContext.config.userToken.length() > 0;
	}

	// The "com.google" accounts of the device, null on error
	public List getAccounts() {
		try {
			List<ListEntry> accounts = new ArrayList<ListEntry>();
			for (Account account : android.accounts.AccountManager.get(appContext).getAccountsByType("com.google")) {
				ListEntry entry = new ListEntry();
				entry.name = account.name;
				entry.account = account.name;
				accounts.add(entry);
			}
			googleAccounts = accounts;
			return accounts;
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			return null;
		}
	}
}
