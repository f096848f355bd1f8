/*
 * Supplies the main view pager's five pages, each a new fragment paired by position with a tab
 * title: 0 profile, 1 borrowers, 2 dashboard, 3 transactions, 4 reports. getCount fixes the range,
 * so the fallbacks in getPageTitle and getItem serve only positions outside 0 to 4.
 */
package com.aldatix.wasoolipro.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.aldatix.wasoolipro.account.ProfileFragment;
import com.aldatix.wasoolipro.borrower.BorrowerListFragment;
import com.aldatix.wasoolipro.borrowerpicker.ReportsFragment;
import com.aldatix.wasoolipro.dashboard.DashboardFragment;
import com.aldatix.wasoolipro.transactiondialog.TransactionsFragment;

public final class MainPagerAdapter
  extends FragmentStatePagerAdapter
{
  private final int pageCount;

  public MainPagerAdapter(FragmentManager fm)
  {
    // Only the page on screen is moved to the resumed state; the others stop at started.
    super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    pageCount = 5;
  }

  @Override
  public int getCount()
  {
    return pageCount;
  }

  @Override
  public CharSequence getPageTitle(int position)
  {
    return (position == 0) ? "Profile" : ((position == 1) ? "Borrowers" : ((position == 2) ? "Dashboard" : ((position == 3) ? "Transactions" : ((position == 4) ? "Reports" : "Wasooli"))));
  }

  @Override
  public Fragment getItem(int position)
  {
    // A new instance on each call, since the state adapter keeps saved state rather than fragments
    // for pages it drops.
    if ((position == 0))
      return new ProfileFragment();
    else if ((position == 1))
      return new BorrowerListFragment();
    else if (position == 2)
      return new DashboardFragment();
    else if (position == 3)
      return new TransactionsFragment();
    else if (position == 4)
      return new ReportsFragment();
    else return new DashboardFragment();
  }
}
