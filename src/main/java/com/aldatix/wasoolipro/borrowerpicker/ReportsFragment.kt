package com.aldatix.wasoolipro.borrowerpicker

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener
import com.google.android.material.textfield.TextInputLayout
import com.aldatix.wasoolipro.R
import com.aldatix.wasoolipro.data.models.BorrowerDetails
import com.aldatix.wasoolipro.data.models.EmiDetails
import com.aldatix.wasoolipro.data.models.LoanDetails
import com.aldatix.wasoolipro.data.models.TransactionDetails
import com.aldatix.wasoolipro.reports.BadDebtReport
import com.aldatix.wasoolipro.reports.BorrowerSummaryReport
import com.aldatix.wasoolipro.reports.DueTodayReport
import com.aldatix.wasoolipro.reports.InterestProjectionReport
import com.aldatix.wasoolipro.reports.LoanSummaryReport
import com.aldatix.wasoolipro.reports.OverDueReport
import com.aldatix.wasoolipro.reports.TransSummaryReport
import com.aldatix.wasoolipro.utils.AppUtils
import com.aldatix.wasoolipro.viewmodel.LoanViewModel
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Reports tab: picks a date range and opens one of the summary reports with the records that fall
 * in it. The overdue and bad debt reports take no range; they list everything as of today.
 */
class ReportsFragment : Fragment() {

    private lateinit var borrowerViewModel: LoanViewModel
    private lateinit var rootView: View

    /**
     * Stays null until the first user details emission.
     */
    private var currencySymbol: String? = null

    // The latest lists from the view model; each report takes its rows from one of them
    private val borrowers = arrayListOf<BorrowerDetails>()
    private val loans = arrayListOf<LoanDetails>()
    private val dueEmis = arrayListOf<EmiDetails>()
    private val transactions = arrayListOf<TransactionDetails>()

    // Dates are stored and compared as "dd-MMM-yyyy", the form the range fields hold
    private val dateFormat = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())

    private fun showDateRangePicker() {

        val builder = MaterialDatePicker.Builder.dateRangePicker()

        val picker = builder.build()

        picker.show(requireActivity().supportFragmentManager, picker.toString())

        picker.addOnPositiveButtonClickListener(MaterialPickerOnPositiveButtonClickListener<Pair<Long, Long>> { selection ->
            requireView().findViewById<TextInputLayout>(R.id.report_start_dt)!!.editText?.setText(
                AppUtils.formatDateFromMillis(selection.first!!)
            )
            requireView().findViewById<TextInputLayout>(R.id.report_end_dt)!!.editText?.setText(
                AppUtils.formatDateFromMillis(selection.second!!)
            )
        })

        picker.addOnNegativeButtonClickListener {  }
    }

    /**
     * Both fields default to today, so a report opened straight away covers today only.
     */
    private fun setDefaultDates() {
        requireView().findViewById<TextInputLayout>(R.id.report_start_dt)!!.editText?.setText(
            AppUtils.convertDateFormat(AppUtils.getCurrentTimestamp())
        )
        requireView().findViewById<TextInputLayout>(R.id.report_end_dt)!!.editText?.setText(
            AppUtils.convertDateFormat(AppUtils.getCurrentTimestamp())
        )
    }

    private fun startDateText(): String {
        return requireView().findViewById<TextInputLayout>(R.id.report_start_dt)!!.editText?.text.toString()
    }

    private fun endDateText(): String {
        return requireView().findViewById<TextInputLayout>(R.id.report_end_dt)!!.editText?.text.toString()
    }

    /**
     * Both ends are inclusive and dates are compared at day resolution. A date that doesn't match
     * "dd-MMM-yyyy" makes parse throw ParseException.
     */
    private fun isDateInRange(targetDate: String): Boolean {
        val startDate = dateFormat.parse(startDateText())!!
        val endDate = dateFormat.parse(endDateText())!!
        val targetDateObj = dateFormat.parse(targetDate)!!
        return (targetDateObj >= startDate && targetDateObj <= endDate)
    }

    /** Borrowers created in the range; createdOn holds the full timestamp */
    private fun borrowersInRange(): ArrayList<BorrowerDetails> {
        val list = arrayListOf<BorrowerDetails>()
        for (borrower in borrowers) {
            if (borrower.createdOn != null && isDateInRange(AppUtils.convertDateFormat(borrower.createdOn))) {
                list.add(borrower)
            }
        }
        return list
    }

    /** Loans started in the range, whatever their status */
    private fun loansInRange(): ArrayList<LoanDetails> {
        val list = arrayListOf<LoanDetails>()
        for (loan in loans) {
            if (loan.loanStartDate != null && isDateInRange(loan.loanStartDate!!)) {
                list.add(loan)
            }
        }
        return list
    }

    private fun transactionsInRange(): ArrayList<TransactionDetails> {
        val list = arrayListOf<TransactionDetails>()
        for (transaction in transactions) {
            if (transaction.transDt != null && isDateInRange(transaction.transDt!!)) {
                list.add(transaction)
            }
        }
        return list
    }

    /**
     * Unpaid EMIs of unpaid loans falling due in the range. As on the dashboard, the borrower
     * name, phone and image are copied from the loan, so each EMI row stands alone.
     */
    private fun emisDueInRange(): ArrayList<EmiDetails> {
        val unpaid = getString(R.string.loan_unpaid)
        val list = arrayListOf<EmiDetails>()
        for (loan in loans) {
            if (loan.loanStatus != unpaid) {
                continue
            }
            for (emi in loan.emiList) {
                if (emi.isPaid == false && emi.dueDate != null && isDateInRange(emi.dueDate!!)) {
                    emi.borrowerPhone = loan.borrowerPhone
                    emi.borrowerName = loan.borrowerName
                    emi.borrowerImage = loan.borrowerImage
                    list.add(emi)
                }
            }
        }
        return list
    }

    /** Due EMIs whose due date is already past; today's EMIs are not overdue yet */
    private fun overdueEmis(): ArrayList<EmiDetails> {
        val today = dateFormat.parse(AppUtils.convertDateFormat(AppUtils.getCurrentTimestamp()))!!
        val list = arrayListOf<EmiDetails>()
        for (emi in dueEmis) {
            if (dateFormat.parse(emi.dueDate!!)!! < today) {
                list.add(emi)
            }
        }
        return list
    }

    private fun badDebtLoans(): ArrayList<LoanDetails> {
        val badDebt = getString(R.string.loan_badDebt)
        val list = arrayListOf<LoanDetails>()
        for (loan in loans) {
            if (loan.loanStatus == badDebt) {
                list.add(loan)
            }
        }
        return list
    }

    /**
     * Extras as the report activities read them: "DATA" the rows, "cCode" the currency symbol,
     * and for the ranged reports "SDT" and "EDT" the range as shown in the fields.
     */
    private fun startReport(report: Class<*>, data: ArrayList<out Parcelable>, withRange: Boolean) {
        val intent = Intent(requireContext(), report)
        intent.putParcelableArrayListExtra("DATA", data)
        intent.putExtra("cCode", AppUtils.nullToEmpty(currencySymbol))
        if (withRange) {
            intent.putExtra("SDT", startDateText())
            intent.putExtra("EDT", endDateText())
        }
        startActivity(intent)
    }

    private fun openReport(buttonId: Int) {
        // Without storage permission, the first tap only asks for it; the report opens on a later
        // tap once it is granted.
        when (AppUtils.hasStoragePermission(requireContext())) {
            true -> {
                AppUtils.createReportDir(requireContext())
                when (buttonId) {
                    R.id.btn_borrower_summary -> startReport(BorrowerSummaryReport::class.java, borrowersInRange(), true)
                    R.id.btn_loan_summary -> startReport(LoanSummaryReport::class.java, loansInRange(), true)
                    R.id.btn_trans_summary -> startReport(TransSummaryReport::class.java, transactionsInRange(), true)
                    R.id.btn_due_report -> startReport(DueTodayReport::class.java, emisDueInRange(), true)
                    R.id.btn_interest_projection -> startReport(InterestProjectionReport::class.java, emisDueInRange(), true)
                    R.id.btn_overdue_report -> startReport(OverDueReport::class.java, overdueEmis(), false)
                    R.id.btn_bad_debt_report -> startReport(BadDebtReport::class.java, badDebtLoans(), false)
                }
            }
            false -> AppUtils.requestStoragePermission(requireActivity())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        rootView = inflater.inflate(R.layout.fragment_reports, container, false)

        // Scoped to the activity, as on the dashboard, so the tabs share one view model
        borrowerViewModel = ViewModelProvider(requireActivity())[LoanViewModel::class.java]

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setDefaultDates()

        // Null emissions are ignored, so the last lists received stay in use
        borrowerViewModel.getUserDetails().observe(this.viewLifecycleOwner) {
            if (it != null) {
                currencySymbol = it.currencySymbol
            }
        }
        borrowerViewModel.getBorrowers().observe(this.viewLifecycleOwner) {
            if (it != null) {
                borrowers.clear()
                borrowers.addAll(it)
            }
        }
        borrowerViewModel.getAllLoans().observe(this.viewLifecycleOwner) {
            if (it != null) {
                loans.clear()
                loans.addAll(it)
            }
        }
        borrowerViewModel.getDueEmis().observe(this.viewLifecycleOwner) {
            if (it != null) {
                dueEmis.clear()
                dueEmis.addAll(it)
            }
        }
        borrowerViewModel.getTransactions().observe(this.viewLifecycleOwner) {
            if (it != null) {
                transactions.clear()
                transactions.addAll(it)
            }
        }

        requireView().findViewById<MaterialButton>(R.id.btn_date_range)!!.setOnClickListener {
            showDateRangePicker()
        }
        val reportButtons = intArrayOf(
            R.id.btn_borrower_summary, R.id.btn_loan_summary, R.id.btn_trans_summary,
            R.id.btn_due_report, R.id.btn_interest_projection, R.id.btn_overdue_report,
            R.id.btn_bad_debt_report
        )
        for (buttonId in reportButtons) {
            requireView().findViewById<MaterialButton>(buttonId)!!.setOnClickListener {
                openReport(buttonId)
            }
        }
    }
}
