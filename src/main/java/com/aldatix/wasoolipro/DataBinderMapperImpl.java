/*
 * Registers three data-binding layouts under the internal codes 1 to 3 and names the androidx base
 * adapters mapper as its one dependency, so the binding framework also consults that mapper.
 */
package com.aldatix.wasoolipro;

import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  private static final int LAYOUT_DFBORROWERDETAILS = 1;

  private static final int LAYOUT_DFLOANDETAILS = 2;

  private static final int LAYOUT_FRAGMENTPROFILE = 3;

  /**
   * Keyed by R.layout id and valued by the codes above; the static block fills it once, before any
   * instance can use it.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.df_borrower_details, LAYOUT_DFBORROWERDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.df_loan_details, LAYOUT_DFLOANDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_profile, LAYOUT_FRAGMENTPROFILE);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
