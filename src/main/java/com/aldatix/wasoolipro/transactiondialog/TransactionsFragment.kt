/*
 * Shows the loan view model's transactions as a list limited to a start and end date held in two
 * text inputs, sorted oldest first, with a date-range picker and a search box. The transactions
 * LiveData stores its list in `transactions` and calls displayTransactions. The user-details
 * LiveData sets currencySymbol and redraws the list. displayTransactions filters through
 * filterByDateRange and isDateInRange, which reread the two date fields on every call, so those
 * fields are state shared by the picker, the defaults and the filter. Search text goes to the
 * filter of whichever adapter displayTransactions last assigned.
 */
package com.aldatix.wasoolipro.transactiondialog

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener
import com.google.android.material.textfield.TextInputLayout
import com.aldatix.wasoolipro.R
import com.aldatix.wasoolipro.adapter.TransactionAdapter
import com.aldatix.wasoolipro.data.models.TransactionDetails
import com.aldatix.wasoolipro.utils.AppUtils
import com.aldatix.wasoolipro.viewmodel.LoanViewModel
import java.text.SimpleDateFormat
import java.util.Comparator
import java.util.Locale

class TransactionsFragment : Fragment() {

    private lateinit var borrowerViewModel: LoanViewModel
    private lateinit var rootView : View
    private lateinit var hostFragmentManager : FragmentManager

    /**
     * Stays null until user details arrive; while it is null, displayTransactions shows an empty
     * list.
     */
    private var currencySymbol: String? = null

    /**
     * Last non-empty list from the view model, kept so a currency change or a new date range can
     * redraw without a fresh query.
     */
    val transactions = arrayListOf<TransactionDetails>()
    /**
     * Copy of `transactions` handed to displayTransactions when the currency changes.
     */
    val filteredTransactions = arrayListOf<TransactionDetails>()

    private lateinit var recyclerView : RecyclerView
    private lateinit var adapter: TransactionAdapter

    @Suppress("DEPRECATION")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the filter_date item is handled here, and the call still falls through to super.
        when (item.itemId) {
            R.id.filter_date -> {
                showDateRangePicker()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showDateRangePicker() {

        val builder = MaterialDatePicker.Builder.dateRangePicker()

        val picker = builder.build()

        picker.show(requireActivity().supportFragmentManager, picker.toString())

        // `selection.first` and `selection.second` are the start and end in milliseconds. The
        // fields must be written before displayTransactions runs, because the filter reads its
        // range from them.
        picker.addOnPositiveButtonClickListener(MaterialPickerOnPositiveButtonClickListener<Pair<Long, Long>> { selection ->
            requireView().findViewById<TextInputLayout>(R.id.trans_start_dt).editText?.setText(
                AppUtils.formatDateFromMillis(selection.first!!).toString()
            )
            requireView().findViewById<TextInputLayout>(R.id.trans_end_dt).editText?.setText(
                AppUtils.formatDateFromMillis(selection.second!!).toString()
            )

            displayTransactions(transactions)
        })

        // Cancelling leaves the fields, and so the shown range, unchanged.
        picker.addOnNegativeButtonClickListener {  }
    }

    /**
     * The range is inclusive at both ends, so a start and end on the same day match every
     * transaction of that day. All three strings must match dd-MMM-yyyy in the default locale;
     * otherwise SimpleDateFormat.parse throws ParseException.
     */
    private fun isDateInRange(targetDate: String): Boolean {

        // Get the start and end dates from the input fields
        val startDateStr = requireView().findViewById<TextInputLayout>(R.id.trans_start_dt).editText?.text.toString()
        val endDateStr = requireView().findViewById<TextInputLayout>(R.id.trans_end_dt).editText?.text.toString()

        // Define the date format
        val dateFormat = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())

        // Parse the start, end, and target date strings to Date objects
        val startDate = dateFormat.parse(startDateStr)
        val endDate = dateFormat.parse(endDateStr)
        val targetDateObj = dateFormat.parse(targetDate)

        // Check if the target date is within the range
        return (targetDateObj >= startDate && targetDateObj <= endDate)
    }

    /**
     * Both fields get the current date, so the first display shows only today's transactions.
     */
    private fun setDefaultDates() {
        requireView().findViewById<TextInputLayout>(R.id.trans_start_dt).editText?.setText(
            AppUtils.convertDateFormat(AppUtils.getCurrentTimestamp())
        )
        requireView().findViewById<TextInputLayout>(R.id.trans_end_dt).editText?.setText(
            AppUtils.convertDateFormat(AppUtils.getCurrentTimestamp())
        )
    }

    /**
     * Keeps the input order. It throws if any transaction has a null `transDt`.
     */
    private fun filterByDateRange(txns: ArrayList<TransactionDetails>) : ArrayList<TransactionDetails> {

        val filteredTxns = arrayListOf<TransactionDetails>()

        for(txn in txns) {
            val isInRange = isDateInRange(txn.transDt!!)
            if(isInRange) {
                filteredTxns.add(txn)
            }
        }
        return filteredTxns
    }

    /**
     * Builds a new list on each call. If the input is null or empty, or the currency is unknown,
     * the adapter gets an empty list and the empty_trans view is left as it was.
     */
    private fun displayTransactions(txnList: ArrayList<TransactionDetails>?) {

        val uiList : ArrayList<TransactionDetails> = arrayListOf()

        if (!txnList.isNullOrEmpty() && currencySymbol != null) {

            uiList.clear()
            uiList.addAll(filterByDateRange(txnList))
            val startDateStr = requireView().findViewById<TextInputLayout>(R.id.trans_start_dt).editText?.text.toString()
            val endDateStr = requireView().findViewById<TextInputLayout>(R.id.trans_end_dt).editText?.text.toString()
            if(uiList.isEmpty()) {
                requireView().findViewById<TextView>(R.id.empty_trans).visibility = View.VISIBLE
                // The message names both dates only when the range spans more than one day.
                if(startDateStr != endDateStr) {
                    requireView().findViewById<TextView>(R.id.empty_trans).text = "No Transactions found between\n" + startDateStr + " and " + endDateStr
                } else {
                    requireView().findViewById<TextView>(R.id.empty_trans).text = "No Transactions found for\n" + startDateStr
                }
            } else {

                requireView().findViewById<TextView>(R.id.empty_trans).visibility = View.GONE
                val dateFormat = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())
                // compareValues on the parsed dates puts the earliest transaction first.
                uiList.sortWith(DateComparator(dateFormat))

                // The count is taken after date filtering, not from the full list.
                requireView().findViewById<EditText>(R.id.txt_trans_search).hint =
                    "Search Transaction (" + uiList.size + ")"
            }
        }

        // A new adapter replaces the old one on every call, so search results filtered in the
        // previous adapter are not kept. Tapping a row opens the details dialog.
        adapter = TransactionAdapter(uiList, currencySymbol.orEmpty()) {
            showDetailsDialog(it)
        }

        recyclerView.adapter = adapter
    }

    /**
     * Although it is generic, compare casts both items to TransactionDetails and parses their
     * dates again on every comparison.
     */
    class DateComparator<T>(private val dateFormat: SimpleDateFormat) : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            val date1 = dateFormat.parse((o1 as TransactionDetails).transDt!!)
            val date2 = dateFormat.parse((o2 as TransactionDetails).transDt!!)
            return compareValues(date1, date2)
        }
    }

    private fun showDetailsDialog(item: TransactionDetails) {
        val dialog = TransactionDetailsDialog()
        val bundle = Bundle()
        // The dialog receives the transaction as a Parcelable under the key "TRANS".
        bundle.putParcelable("TRANS", item)
        dialog.arguments = bundle
        dialog.show(hostFragmentManager, "BorrowerDetails")
    }

    // Unwraps context wrappers until the hosting activity is found
    private fun Context.findActivity(): AppCompatActivity? {
        // AppCompatActivity is itself a ContextWrapper, so it must be tested first. Otherwise the
        // recursion would step past the activity into its base context.
        return when (this) {
            is AppCompatActivity -> this
            is ContextWrapper -> baseContext.findActivity()
            else -> null
        }
    }

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment.
        setHasOptionsMenu(true)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        rootView = inflater.inflate(R.layout.fragment_transactions, container, false)

        val context: Context = rootView.context

        // The dialogs are shown through the hosting activity's fragment manager
        val activity : AppCompatActivity? = context.findActivity()
        // Throws if no AppCompatActivity is found in the context chain.
        hostFragmentManager = activity?.supportFragmentManager!!

        recyclerView = rootView.findViewById(R.id.recovery_recycler)
        recyclerView.layoutManager =
            LinearLayoutManager(this.context, RecyclerView.VERTICAL, false)
        // Scoped to this fragment, so this view model is not shared with the activity.
        borrowerViewModel = ViewModelProvider(this)[LoanViewModel::class.java]

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before the observers are registered, because they can call displayTransactions,
        // which parses these fields.
        setDefaultDates()

        borrowerViewModel.getUserDetails().observe(this.viewLifecycleOwner, Observer {
            // The list is redrawn only when the symbol changes. If this arrives before any
            // transactions, `transactions` is empty and the list stays blank.
            if (it != null && currencySymbol != it.currencySymbol) {
                currencySymbol = it.currencySymbol!!
                filteredTransactions.clear()
                filteredTransactions.addAll(transactions)
                displayTransactions(filteredTransactions)
            }
        })

        borrowerViewModel.getTransactions().observe(this.viewLifecycleOwner) {
            when {
                // A null or empty result only shows the "no transactions" message. `transactions`
                // and the current adapter keep their earlier contents.
                !it.isNullOrEmpty() && it.size > 0 -> {
                    transactions.clear()
                    transactions.addAll(it)
                    displayTransactions(it)
                }
                else -> {
                    requireView().findViewById<TextView>(R.id.empty_trans).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.empty_trans).text =
                        "No Transactions done yet !!"
                }
            }
        }

        // Opens the same picker as the filter_date menu item.
        requireView().findViewById<MaterialButton>(R.id.filterButton).setOnClickListener {
            showDateRangePicker()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.br_frag_menu, menu)

        // The menu resource is shared with other screens: here the add item is hidden and the date
        // filter is shown.
        val addItem = menu.findItem(R.id.add_borrower)
        addItem.isVisible = false

        val filterItem = menu.findItem(R.id.filter_date)
        filterItem.isVisible = true

        val searchItem = menu.findItem(R.id.main_search)
        val searchView = searchItem.actionView as SearchView

        val searchText = searchView.findViewById<EditText>(R.id.search_src_text)
        searchText.setTextColor(Color.WHITE)
        searchText.setHintTextColor(Color.LTGRAY)
        // This count is the unfiltered total at the moment the menu is built. It is not updated
        // when the data changes later.
        searchText.hint = "Search Transaction " + "(" + transactions.size + ")"

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Returning false lets SearchView handle submission itself.
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Relies on displayTransactions having already assigned `adapter`.
                adapter.filter.filter(newText)
                return false
            }

        })

        // Call super AFTER configuring search view
        super.onCreateOptionsMenu(menu, inflater)
    }
}
