/*
 * Shows a lender's dashboard: a pie chart of loan, interest, collected and bad-debt totals with
 * profit or loss in its centre, and a four-column grid of due EMIs. The data comes from a
 * LoanViewModel scoped to the host activity. One observer handles user details and draws the
 * summary or the first-start state. A second observer handles the due list and fills the grid. The
 * two paths share emiList and currencySymbol: the grid adapter is only built once a currency
 * symbol is known, so when the currency first arrives the summary path rebuilds the grid from
 * emiList. View lookups go through a per-view cache that onDestroyView empties, and dialogs are
 * shown through the activity's FragmentManager kept in manager.
 */
package com.aldatix.wasoolipro.dashboard;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.aldatix.wasoolipro.R;
import com.aldatix.wasoolipro.adapter.DashboardEmiAdapter;
import com.aldatix.wasoolipro.data.models.EmiDetails;
import com.aldatix.wasoolipro.data.models.UserDetails;
import com.aldatix.wasoolipro.loan.LoanCalculatorFragment;
import com.aldatix.wasoolipro.subscription.BorrowerSubscriptionSheet;
import com.aldatix.wasoolipro.transactiondialog.TransactionAddFragment;
import com.aldatix.wasoolipro.utils.AppLinks;
import com.aldatix.wasoolipro.viewmodel.LoanViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.HashMap;

public final class DashboardFragment extends Fragment {

    /**
     * Replaced by a new adapter each time populateDues runs with a known currency; an adapter is
     * never refilled in place.
     */
    private DashboardEmiAdapter adapter;

    /**
     * Obtained with the activity as owner, so fragments of the same activity that ask for
     * LoanViewModel this way share this instance and its LiveData.
     */
    private LoanViewModel borrowerViewModel;

    /**
     * Last bad-debt total seen. With recoveredAmt and recoveryAmt, it is compared against fresh
     * UserDetails so the chart is redrawn only on change; all three start at 0.0.
     */
    private double badDebtAmt;

    /**
     * Null until the first summary update and again after onDestroyView; while it is null,
     * populateDues builds no adapter.
     */
    private String currencySymbol;

    /**
     * Copy of emiList handed to populateDues when the currency changes.
     */
    private ArrayList<EmiDetails> dueList = new ArrayList();

    /**
     * Kept across view re-creation, so the first-start sheet is shown at most once per fragment
     * instance.
     */
    private boolean firstStartShown;

    /**
     * Maps a view id to its View, created lazily by findCachedViewById.
     */
    private HashMap findViewCache;

    /**
     * Holds the latest non-empty due list; an empty or null update leaves the previous contents in
     * place.
     */
    private ArrayList<EmiDetails> emiList = new ArrayList();

    /**
     * The host activity's support FragmentManager, set in onCreateView and used to show the
     * collect, calculator and first-start dialogs.
     */
    private FragmentManager manager;

    private double recoveredAmt;

    private double recoveryAmt;

    /**
     * Kept so onCreateView can find views before getView() returns anything.
     */
    private View rootView;

    private RecyclerView recyclerView;

    /**
     * Set only when both borrower and loan counts are positive; updateUserStats and buildPieChart
     * read it without a null check.
     */
    private UserDetails userDetails;

    /**
     * Each state changes only some views, so the screen depends on call order: "Dues" leaves the
     * chart alone, and "PieView" leaves the grid and txt_empty alone. Any other string changes
     * nothing.
     */
    private final void showViewStateFor(String state) {
        switch (state) {
            case "NoDue": {
                View dashboardRecycler = findCachedViewById(R.id.dashboard_recycler);
                dashboardRecycler.setVisibility(View.GONE);
                View emptyCluster = findCachedViewById(R.id.empty_cluster);
                // txt_empty is switched on only when empty_cluster is already GONE. While
                // the cluster is showing, a "NoDue" call leaves txt_empty as it was.
                if (emptyCluster.getVisibility() == View.GONE) {
                    View txtEmpty = findCachedViewById(R.id.txt_empty);
                    txtEmpty.setVisibility(View.VISIBLE);
                }
                break;
            }
            case "Dues": {
                View dashboardRecycler = findCachedViewById(R.id.dashboard_recycler);
                dashboardRecycler.setVisibility(View.VISIBLE);
                View txtEmpty = findCachedViewById(R.id.txt_empty);
                txtEmpty.setVisibility(View.GONE);
                break;
            }
            // Shown after the chart is built. This hides the empty cluster, which lets a later
            // "NoDue" show txt_empty.
            case "PieView": {
                View pieChart = findCachedViewById(R.id.piechart);
                pieChart.setVisibility(View.VISIBLE);
                View divider = findCachedViewById(R.id.divider0);
                divider.setVisibility(View.VISIBLE);
                View emptyCluster = findCachedViewById(R.id.empty_cluster);
                emptyCluster.setVisibility(View.GONE);
                break;
            }
            // Hides the chart, divider, grid and empty text, leaving only the empty cluster for a
            // user without borrowers or loans.
            case "FirstView": {
                View pieChart = findCachedViewById(R.id.piechart);
                pieChart.setVisibility(View.GONE);
                View divider = findCachedViewById(R.id.divider0);
                divider.setVisibility(View.GONE);
                View dashboardRecycler = findCachedViewById(R.id.dashboard_recycler);
                dashboardRecycler.setVisibility(View.GONE);
                View txtEmpty = findCachedViewById(R.id.txt_empty);
                txtEmpty.setVisibility(View.GONE);
                View emptyCluster = findCachedViewById(R.id.empty_cluster);
                emptyCluster.setVisibility(View.VISIBLE);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Dropping the cache makes later lookups resolve against whatever view getView() returns at
     * that time, not views kept from an earlier one.
     */
    public void clearFindViewByIdCache() {
        if (this.findViewCache != null) {
            this.findViewCache.clear();
        }
    }

    /**
     * Returns null when the fragment has no view, and callers dereference the result directly, so
     * it is only usable while the view exists. A null from findViewById is stored too, but reads
     * back as a miss, so that id is searched again on the next call.
     */
    public View findCachedViewById(int id) {
        if (this.findViewCache == null) {
            this.findViewCache = new HashMap();
        }
        View view = (View) this.findViewCache.get(id);
        if (view == null) {
            View fragmentView = getView();
            if (fragmentView == null) {
                return null;
            }
            view = fragmentView.findViewById(id);
            this.findViewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this the fragment receives no onCreateOptionsMenu or onOptionsItemSelected
        // calls.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the calculator item is handled here; every selection still goes to super, whose
        // result is returned.
        if (menuItem.getItemId() == R.id.action_calc) {
            showLoanCalculator();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // borrowerViewModel is assigned in onCreateView and must be set before this line runs, or
        // the call throws.
        this.borrowerViewModel.getUserDetails().observe(getViewLifecycleOwner(), new Observer<UserDetails>() {
            @Override
            public final void onChanged(UserDetails userDetails) {
                // The summary is drawn only when details exist and both counts are above zero; the
                // counts are unboxed, so they must be non-null. For example, borrowerCount 3 with
                // loanCount 0 falls through to the first-view branch.
                if (userDetails != null) {
                    Integer borrowerCount = userDetails.getBorrowerCount();
                    if (borrowerCount.intValue() > 0) {
                        Integer loanCount = userDetails.getLoanCount();
                        if (loanCount.intValue() > 0) {
                            DashboardFragment.setUserDetails(DashboardFragment.this, userDetails);
                            DashboardFragment.refreshSummary(DashboardFragment.this);
                            return;
                        }
                    }
                }
                // Null details change nothing. Otherwise the empty cluster is shown, and the
                // first-start sheet follows only while getFirstViewCalled is false.
                if (userDetails != null) {
                    DashboardFragment.showViewState(DashboardFragment.this, "FirstView");
                    Boolean firstViewCalled = userDetails.getFirstViewCalled();
                    if (!firstViewCalled) {
                        DashboardFragment dashboardFragment = DashboardFragment.this;
                        String name = userDetails.getName();
                        // A missing name stops here with NullPointerException instead of opening
                        // the sheet without one.
                        if (name == null) {
                            throw new NullPointerException();
                        }
                        DashboardFragment.forwardFirstStart(dashboardFragment, name);
                    }
                }
            }
        });
        this.borrowerViewModel.getDueEmis().observe(getViewLifecycleOwner(), new Observer<ArrayList<EmiDetails>>() {
            @Override
            public final void onChanged(ArrayList<EmiDetails> dueEmis) {
                String viewState;
                DashboardFragment dashboardFragment;
                // Null or empty dues only switch to "NoDue"; emiList and the current adapter keep
                // their earlier contents.
                if (dueEmis == null || dueEmis.size() <= 0) {
                    dashboardFragment = DashboardFragment.this;
                    viewState = "NoDue";
                } else {
                    // emiList is refreshed before the adapter is built, because updateUserStats
                    // later copies emiList to rebuild the grid once the currency is known.
                    DashboardFragment.getEmiList(DashboardFragment.this).clear();
                    DashboardFragment.getEmiList(DashboardFragment.this).addAll(dueEmis);
                    DashboardFragment.populateAdapter(DashboardFragment.this, dueEmis);
                    dashboardFragment = DashboardFragment.this;
                    viewState = "Dues";
                }
                DashboardFragment.showViewState(dashboardFragment, viewState);
            }
        });
        // The lookup works here because the fragment's view is already set when onViewCreated
        // runs. A click opens the link from AppLinks in whatever app handles ACTION_VIEW.
        findCachedViewById(R.id.link_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clickedView) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppLinks.Companion.getLinkUrl()));
                DashboardFragment.this.startActivity(intent);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment framework adds the returned view to the
        // container itself.
        this.rootView = layoutInflater.inflate(R.layout.fragment_dashboard, viewGroup, false);
        Context context = this.rootView.getContext();
        AppCompatActivity hostActivity = findHostActivity(context);
        FragmentManager fragmentManager = hostActivity != null ? hostActivity.getSupportFragmentManager() : null;
        // The context chain must reach an AppCompatActivity. If it does not, inflation fails here
        // rather than later when a dialog is shown through manager.
        if (fragmentManager == null) {
            throw new NullPointerException();
        }
        this.manager = fragmentManager;
        // Looked up on rootView directly, because getView() is still null during onCreateView and
        // findCachedViewById would return null.
        this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.dashboard_recycler);
        this.recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        // Assigned here so the observers registered in onViewCreated can use it.
        this.borrowerViewModel = new ViewModelProvider(requireActivity()).get(LoanViewModel.class);
        return this.rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Adds the menu holding action_calc, which onOptionsItemSelected handles.
        menuInflater.inflate(R.menu.calculator_menu, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached views belong to the destroyed view; without clearing, a new view would be
        // driven through stale references.
        clearFindViewByIdCache();
        // The next view starts without a chart or dues, so the next update must build them again
        this.currencySymbol = null;
    }

    /**
     * These static forwarders give the observers and the item click listener a way to reach the
     * private members.
     */
    public static final void populateAdapter(DashboardFragment dashboardFragment, ArrayList<EmiDetails> dueEmis) {
        dashboardFragment.populateDues(dueEmis);
    }

    /**
     * Returns the live field, not a copy, so clear and addAll by the caller change the fragment's
     * own list.
     */
    public static final ArrayList getEmiList(DashboardFragment dashboardFragment) {
        return dashboardFragment.emiList;
    }

    public static final void showViewState(DashboardFragment dashboardFragment, String state) {
        dashboardFragment.showViewStateFor(state);
    }

    public static final void forwardEmiClick(DashboardFragment dashboardFragment, EmiDetails emiDetails) {
        dashboardFragment.showCollectDialog(emiDetails);
    }

    public static final void refreshSummary(DashboardFragment dashboardFragment) {
        dashboardFragment.updateUserStats();
    }

    public static final void forwardFirstStart(DashboardFragment dashboardFragment, String name) {
        dashboardFragment.showFirstStart(name);
    }

    public static final void setUserDetails(DashboardFragment dashboardFragment, UserDetails userDetails) {
        dashboardFragment.userDetails = userDetails;
    }

    /**
     * The tapped EMI goes into a one-element list under "EMI_LIST", with the normal collection
     * type from resources under "COL_TYPE".
     */
    private final void showCollectDialog(EmiDetails emiDetails) {
        ArrayList tappedEmiList = new ArrayList();
        tappedEmiList.add(emiDetails);
        TransactionAddFragment transactionAddFragment = new TransactionAddFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("EMI_LIST", tappedEmiList);
        bundle.putString("COL_TYPE", getResources().getString(R.string.loan_colType_normal));
        transactionAddFragment.setArguments(bundle);
        transactionAddFragment.show(this.manager, "Collect EMI");
    }

    /**
     * Does nothing when the list is null or empty or no currency symbol is known yet; the previous
     * adapter, if any, stays attached.
     */
    private final void populateDues(ArrayList<EmiDetails> dueEmis) {
        if (dueEmis != null && !dueEmis.isEmpty()) {
            if (this.currencySymbol != null) {
                // DashboardEmiAdapter takes a Kotlin Function1 callback, so this class adapts it:
                // invoke forwards the tapped EMI to the collect dialog and returns Unit.INSTANCE.
                final class EmiItemClickListener extends Lambda<Unit> implements Function1<EmiDetails, Unit> {
                    EmiItemClickListener() {
                        super(1);
                    }

                    @Override
                    public Unit invoke(EmiDetails emiDetails) {
                        onEmiSelected(emiDetails);
                        return Unit.INSTANCE;
                    }

                    public final void onEmiSelected(EmiDetails emiDetails) {
                        DashboardFragment.forwardEmiClick(DashboardFragment.this, emiDetails);
                    }
                }
                EmiItemClickListener emiItemClickListener = new EmiItemClickListener();
                // The adapter receives the list object passed in. From the due observer that is
                // the LiveData's own list; from updateUserStats it is dueList.
                this.adapter = new DashboardEmiAdapter(dueEmis, this.currencySymbol, emiItemClickListener);
                this.recyclerView.setAdapter(this.adapter);
            }
        }
    }

    // Rebuilds the chart only when the currency or one of the collection totals has changed.
    private final void updateUserStats() {
        boolean isLoanDataUpdated = false;
        // TextUtils.equals treats two nulls as equal, so a null field against a non-null symbol
        // counts as a change. That is how the first summary always rebuilds the grid.
        if (!TextUtils.equals(this.currencySymbol, this.userDetails.getCurrencySymbol())) {
            this.currencySymbol = this.userDetails.getCurrencySymbol();
            this.dueList.clear();
            // Dues that arrived before any currency was known are shown now.
            this.dueList.addAll(this.emiList);
            populateDues(this.dueList);
            isLoanDataUpdated = true;
        }
        boolean amountsUnchanged = false;
        Double recoveredAmt = this.userDetails.getRecoveredAmt();
        // Each amount is compared by unboxing and exact equality. For example, stored totals of
        // 500, 1000 and 0 against new values of 500, 1000 and 0 keep amountsUnchanged true, and
        // with the same currency nothing is redrawn; a new recovered total of 600 copies all three
        // totals and rebuilds the chart.
        if (recoveredAmt != null && this.recoveredAmt == recoveredAmt) {
            Double recoveryAmt = this.userDetails.getRecoveryAmt();
            if (recoveryAmt != null && this.recoveryAmt == recoveryAmt) {
                Double badDebtAmt = this.userDetails.getBadDebtAmt();
                if (badDebtAmt != null && this.badDebtAmt == badDebtAmt) {
                    amountsUnchanged = true;
                }
            }
        }
        if (!amountsUnchanged) {
            // All three amounts must be non-null here, since each is unboxed into a primitive
            // field.
            this.recoveredAmt = this.userDetails.getRecoveredAmt();
            this.recoveryAmt = this.userDetails.getRecoveryAmt();
            this.badDebtAmt = this.userDetails.getBadDebtAmt();
            isLoanDataUpdated = true;
        }
        if (isLoanDataUpdated) {
            buildPieChart();
            showViewStateFor("PieView");
        }
    }

    private final void showLoanCalculator() {
        LoanCalculatorFragment loanCalculatorFragment = new LoanCalculatorFragment();
        Bundle bundle = new Bundle();
        // Passes the current symbol as "cCode"; it is null if no summary has arrived since the
        // view was created.
        bundle.putString("cCode", this.currencySymbol);
        loanCalculatorFragment.setArguments(bundle);
        loanCalculatorFragment.show(this.manager, "LoanCalculator");
    }

    private final void showFirstStart(String userName) {
        if (!this.firstStartShown) {
            BorrowerSubscriptionSheet borrowerSubscriptionSheet = new BorrowerSubscriptionSheet();
            Bundle bundle = new Bundle();
            bundle.putString("NAME", userName);
            borrowerSubscriptionSheet.setArguments(bundle);
            // Not cancelable, so back or an outside tap cannot dismiss the sheet.
            borrowerSubscriptionSheet.setCancelable(false);
            borrowerSubscriptionSheet.show(this.manager, "FirstStart");
            this.firstStartShown = true;
        }
    }

    // Unwraps context wrappers until the hosting activity is reached.
    private final AppCompatActivity findHostActivity(Context context) {
        AppCompatActivity hostActivity;
        // The recursion ends at the first AppCompatActivity, or returns null at a context that is
        // not a ContextWrapper.
        if (context instanceof AppCompatActivity) {
            hostActivity = (AppCompatActivity) context;
        } else if (context instanceof ContextWrapper) {
            hostActivity = findHostActivity(((ContextWrapper) context).getBaseContext());
        } else {
            hostActivity = null;
        }
        return hostActivity;
    }

    private final void buildPieChart() {
        // Loan and Interest are always the first two slices. Collected and Bad Debt follow only
        // when positive. For example, loan 1000, interest 200, recovered 300 and bad debt 0 give
        // three slices, and the fourth colour goes unused. Amounts are cast to float for the
        // chart.
        ArrayList<PieEntry> entries = new ArrayList<>();
        Double loanAmt = this.userDetails.getLoanAmt();
        entries.add(new PieEntry((float) loanAmt.doubleValue(), "Loan"));
        Double intAmt = this.userDetails.getIntAmt();
        entries.add(new PieEntry((float) intAmt.doubleValue(), "Interest"));
        Double recoveredAmt = this.userDetails.getRecoveredAmt();
        // Zero or negative collected amounts are left out of the chart.
        if (recoveredAmt.doubleValue() > ((double) 0)) {
            entries.add(new PieEntry((float) this.userDetails.getRecoveredAmt().doubleValue(), "Collected"));
        }
        Double badDebtAmt = this.userDetails.getBadDebtAmt();
        if (badDebtAmt > ((double) 0)) {
            entries.add(new PieEntry((float) this.userDetails.getBadDebtAmt().doubleValue(), "Bad Debt"));
        }
        // The empty label gives the data set no name of its own.
        PieDataSet dataSet = new PieDataSet(entries, "");
        // Without a collected slice, bad debt is the third slice and takes its own colour
        dataSet.setColors(new int[]{R.color.colorPrinciple, R.color.colorInterest, recoveredAmt.doubleValue() > 0 ? R.color.colorRecovered : R.color.colorLoss, R.color.colorLoss}, getContext());
        // Values are drawn outside their slices with connector lines; the 30-unit side offsets set
        // on the chart leave room for those labels.
        dataSet.setValueLinePart1OffsetPercentage(80.0f);
        dataSet.setValueLinePart1Length(0.2f);
        dataSet.setValueLinePart2Length(0.4f);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setValueTextColor(Color.BLACK);
        dataSet.setValueTextSize(15.0f);
        PieData pieData = new PieData(dataSet);
        ((PieChart) findCachedViewById(R.id.piechart)).setData(pieData);
        ((PieChart) findCachedViewById(R.id.piechart)).setExtraOffsets(30.0f, 0.0f, 30.0f, 0.0f);
        ((PieChart) findCachedViewById(R.id.piechart)).setUsePercentValues(false);
        ((PieChart) findCachedViewById(R.id.piechart)).setDrawHoleEnabled(true);
        ((PieChart) findCachedViewById(R.id.piechart)).setHoleRadius(70.0f);
        // The default description text is turned off so it does not overlap the chart.
        Description description = ((PieChart) findCachedViewById(R.id.piechart)).getDescription();
        description.setEnabled(false);
        ((PieChart) findCachedViewById(R.id.piechart)).setEntryLabelTextSize(0.0f);
        ((PieChart) findCachedViewById(R.id.piechart)).setDrawCenterText(true);
        // getProfitAmt is unboxed in each comparison, so it must be non-null. A positive value
        // shows "Profit (symbol)" and the amount in purple, for example "Profit ($)\n1200.0".
        Double profitAmt = this.userDetails.getProfitAmt();
        if (profitAmt > 0.0) {
            PieChart pieChart = (PieChart) findCachedViewById(R.id.piechart);
            StringBuilder profitText = new StringBuilder();
            profitText.append("Profit (");
            profitText.append(this.currencySymbol);
            profitText.append(")\n");
            profitText.append(this.userDetails.getProfitAmt());
            pieChart.setCenterText(profitText.toString());
            ((PieChart) findCachedViewById(R.id.piechart)).setCenterTextColor(Color.parseColor("#512DA8"));
        } else {
            // A negative profit shows "Loss (symbol)" in red with the absolute value, so -250.5
            // shows as 250.5.
            if (this.userDetails.getProfitAmt() < 0.0) {
                ((PieChart) findCachedViewById(R.id.piechart)).setCenterTextColor(Color.parseColor("#ea4d4d"));
                PieChart pieChart = (PieChart) findCachedViewById(R.id.piechart);
                StringBuilder lossText = new StringBuilder();
                lossText.append("Loss (");
                lossText.append(this.currencySymbol);
                lossText.append(")\n");
                lossText.append(Math.abs(this.userDetails.getProfitAmt().doubleValue()));
                pieChart.setCenterText(lossText.toString());
            } else {
                Double currentProfitAmt = this.userDetails.getProfitAmt();
                // Exactly zero shows only the symbol and "0.0", and no text colour is set in this
                // branch.
                if (currentProfitAmt != null && currentProfitAmt.doubleValue() == 0.0) {
                    PieChart pieChart = (PieChart) findCachedViewById(R.id.piechart);
                    StringBuilder zeroProfitText = new StringBuilder();
                    zeroProfitText.append(this.currencySymbol);
                    zeroProfitText.append('\n');
                    zeroProfitText.append(this.userDetails.getProfitAmt());
                    pieChart.setCenterText(zeroProfitText.toString());
                }
            }
        }
        ((PieChart) findCachedViewById(R.id.piechart)).setCenterTextSize(14.0f);
        ((PieChart) findCachedViewById(R.id.piechart)).setRotationEnabled(true);
        ((PieChart) findCachedViewById(R.id.piechart)).setHighlightPerTapEnabled(true);
        // The legend is centred with square swatches. After it is set, the chart is invalidated so
        // the new data is drawn, then animated along Y over 1500 ms.
        Legend legend = ((PieChart) findCachedViewById(R.id.piechart)).getLegend();
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setFormSize(12.0f);
        legend.setEnabled(true);
        ((PieChart) findCachedViewById(R.id.piechart)).invalidate();
        ((PieChart) findCachedViewById(R.id.piechart)).animateY(1500, Easing.EaseInOutQuad);
    }
}
