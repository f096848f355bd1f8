/*
 * Runs a full-screen loan calculator dialog. On Calculate it validates the form and turns the
 * annual rate and compounding mode into an effective yearly rate, then into a rate per payment
 * period. It computes the installment with the amortising formula and builds a dated repayment
 * schedule. The results fill read-only fields and the shared loanDetails and emiDetailsList state,
 * which the Preview button sends to LoanPreviewReport with the currency code. Text watchers on
 * tenure and payback mode keep the offered payback options and the first due date in step with
 * each other. Dates travel as "dd-MMM-yyyy" strings throughout.
 */
package com.aldatix.wasoolipro.loan

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment

import com.google.android.material.button.MaterialButton
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.crashlytics.internal.common.CommonUtils
import com.aldatix.wasoolipro.R
import com.aldatix.wasoolipro.data.models.EmiDetails
import com.aldatix.wasoolipro.data.models.LoanDetails
import com.aldatix.wasoolipro.reports.LoanPreviewReport
import com.aldatix.wasoolipro.utils.AppUtils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlin.math.pow

/**
 * Lifecycle order matters: onCreate reads the currency argument, onCreateView inflates the layout
 * into rootView, and onViewCreated runs initViews, which wires the listeners and creates
 * loanDetails. Every later method goes through requireView(), so each works only while the view
 * exists.
 */
class LoanCalculatorFragment : DialogFragment() {
    private lateinit var rootView: View
    /**
     * Created in initViews and filled by calculateLoan. openLoanPreview overwrites the borrower
     * name and phone just before sending it.
     */
    private lateinit var loanDetails: LoanDetails
    /**
     * Scratch holder that generateSchedule reassigns for each row; the finished rows are kept in
     * emiDetailsList.
     */
    private lateinit var emiDetails: EmiDetails
    /**
     * Assigned only by generateSchedule, so it stays uninitialised until the first successful
     * calculation.
     */
    private lateinit var emiDetailsList: ArrayList<EmiDetails>
    private lateinit var currency: String

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews runs here rather than in onCreateView because it looks views up through
        // requireView(), which needs the view returned by onCreateView.
        initViews()
    }

    override fun onStart() {
        super.onStart()
        // Stretches the dialog window to fill the screen in both directions and applies the slide
        // animation. This runs on every start, after the dialog window exists.
        val dialog = getDialog()
        if (dialog != null) {
            val window = dialog.window
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            window?.setWindowAnimations(R.style.AppTheme_Slide)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the "cCode" argument is absent, calling toString on the null result stores the text
        // "null" as the currency.
        currency = arguments?.getString("cCode").toString()
        // STYLE_NORMAL with the full-screen theme must be set here in onCreate, before the dialog
        // is created.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.df_loan_add, container)
        findHostActivity(rootView.context)?.supportFragmentManager!!
        return rootView
    }

    /**
     * Walks down the ContextWrapper chain through baseContext until it reaches an
     * AppCompatActivity. It returns null if the chain ends without one.
     */
    private fun findHostActivity(context: Context): AppCompatActivity? {
        return when (context) {
            is AppCompatActivity -> context
            is ContextWrapper -> findHostActivity(context.baseContext)
            else -> null
        }
    }

    private fun setupClickListeners() {
        requireView().findViewById<MaterialButton>(R.id.btn_calculate).setOnClickListener { calculateLoan() }
        requireView().findViewById<MaterialButton>(R.id.btn_preview).setOnClickListener {
            // Preview opens only when storage permission is held. The report directory is created
            // first, and if permission is missing only the request is made and nothing opens.
            if (AppUtils.hasStoragePermission(requireContext())) {
                AppUtils.createReportDir(requireContext())
                openLoanPreview()
            } else AppUtils.requestStoragePermission(requireActivity())
        }
        requireView().findViewById<TextInputLayout>(R.id.txt_loan_date).editText?.setOnClickListener {
            // The keyboard is hidden before the picker appears so it does not cover the calendar.
            // The tapped field is passed along so the picked date lands in it.
            CommonUtils.hideKeyboard(context, rootView)
            showDatePicker(requireView().findViewById<TextInputLayout>(R.id.txt_loan_date).editText!!)

        }
        requireView().findViewById<TextInputLayout>(R.id.txt_emi_start_date).editText?.setOnClickListener {
            CommonUtils.hideKeyboard(context, rootView)
            showDatePicker(requireView().findViewById<TextInputLayout>(R.id.txt_emi_start_date).editText!!)
        }
        requireView().findViewById<MaterialButton>(R.id.btn_clear).setOnClickListener { resetForm() }
        // The toolbar's navigation icon closes the dialog and hides the keyboard first.
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            CommonUtils.hideKeyboard(context, rootView)
            dismiss()
        }
    }

    /**
     * Given to the picker's cancel button so that cancelling only closes the picker and leaves the
     * field unchanged.
     */
    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // No operation
        }
    }

    // Writes the picked date into the field
    private class DatePickerSelectionListener(
        private val editText: EditText,
        private val datePicker: MaterialDatePicker<Long>
    ) : MaterialPickerOnPositiveButtonClickListener<Long> {
        override fun onPositiveButtonClick(selection: Long?) {
            // Reads the picker's own selection rather than the listener argument and formats the
            // milliseconds with AppUtils.formatDateFromMillis. The text written is that result's
            // toString().
            val formattedDate = AppUtils.formatDateFromMillis(datePicker.selection!!)
            editText.setText(formattedDate.toString())
        }
    }


    private fun showDatePicker(editText: EditText) {
        val picker = MaterialDatePicker.Builder.datePicker().build()
        picker.apply {
            // The picker is shown on the activity's fragment manager under its own toString() as
            // tag. The listeners are added right after show, before the user can press a button.
            show(requireActivity().supportFragmentManager, picker.toString())
            addOnNegativeButtonClickListener(NoOpClickListener)
            addOnPositiveButtonClickListener(DatePickerSelectionListener(editText, picker))
        }
    }


    /**
     * Clearing the tenure fires the tenure watcher's empty case, which also clears the payback
     * text and its options. Clearing the payback then hits the payback watcher's empty branch,
     * which does nothing. loanDetails is not recreated here, so its loanId carries over to the
     * next calculation.
     */
    private fun resetForm() {
        requireView().findViewById<TextInputLayout>(R.id.txt_loan_name).editText?.setText("")
        requireView().findViewById<TextInputLayout>(R.id.txt_loan_amt).editText?.setText("")
        requireView().findViewById<TextInputLayout>(R.id.txt_tenure).editText?.setText("")
        requireView().findViewById<TextInputLayout>(R.id.txt_interest_rate).editText?.setText("")
        requireView().findViewById<TextInputLayout>(R.id.txt_payback).editText?.setText("")
        requireView().findViewById<TextInputLayout>(R.id.txt_total_interest).editText?.setText("")
        requireView().findViewById<TextInputLayout>(R.id.txt_total_payment).editText?.setText("")
        requireView().findViewById<TextInputLayout>(R.id.txt_emi_details).editText?.setText("")
        requireView().findViewById<TextInputLayout>(R.id.txt_emi_count).editText?.setText("")
        requireView().findViewById<TextInputLayout>(R.id.txt_comment).editText?.setText("")
        requireView().findViewById<TextInputLayout>(R.id.txt_loan_name).editText?.requestFocus()
        requireView().findViewById<TextInputLayout>(R.id.txt_br_name).editText?.setText("")
        requireView().findViewById<TextInputLayout>(R.id.txt_br_contact).editText?.setText("")
        // Restores the defaults that the cleared fields need: today and today plus seven days for
        // the dates, "Monthly (APR)" for compounding, and the result views hidden again.
        setDefaultDates()
        setupCompoundDropdown()
        hideResultViews()
    }
    /**
     * emiDetailsList is assigned only by generateSchedule, so this needs an earlier successful
     * calculateLoan. The borrower fields typed after calculating replace the "Calculator"
     * placeholder that calculateLoan wrote.
     */
    private fun openLoanPreview() {
        loanDetails.borrowerName = requireView().findViewById<TextInputLayout>(R.id.txt_br_name).editText?.text.toString()
        loanDetails.borrowerPhone = requireView().findViewById<TextInputLayout>(R.id.txt_br_contact).editText?.text.toString()
        val intent = Intent(activity, LoanPreviewReport::class.java)
        intent.putParcelableArrayListExtra("EMI",emiDetailsList)
        intent.putExtra("Loan",loanDetails)
        intent.putExtra("cCode",currency)
        startActivity(intent)
    }

    private fun calculateLoan() {
        // When validation fails, the result views are hidden so stale figures from an earlier run
        // are not left on screen.
        if (validateInputs()) {
            val loanName =
                requireView().findViewById<TextInputLayout>(R.id.txt_loan_name).editText?.text.toString().ifEmpty { "Personal Loan" }
            val loanAmount =
                requireView().findViewById<TextInputLayout>(R.id.txt_loan_amt).editText?.text.toString()
                    .toFloat()
            val loanDurationInMonths =
                requireView().findViewById<TextInputLayout>(R.id.txt_tenure).editText?.text.toString()
                    .toFloat()
            val annualRatePercent =
                requireView().findViewById<TextInputLayout>(R.id.txt_interest_rate).editText?.text.toString()
                    .toFloat()
            val compoundType =
                requireView().findViewById<TextInputLayout>(R.id.txt_compound).editText?.text.toString()
            val paybackMode =
                requireView().findViewById<TextInputLayout>(R.id.txt_payback).editText?.text.toString()
            val loanDate =
                requireView().findViewById<TextInputLayout>(R.id.txt_loan_date).editText?.text.toString()
            val emiStartDate =
                requireView().findViewById<TextInputLayout>(R.id.txt_emi_start_date).editText?.text.toString()
            // Worked case: 100000 over 12 months at 12% with "Monthly (APR)" and "Monthly"
            // payback. effectiveRate gives 12.6825, periodicInterestRate gives R = 0.01, and
            // toMonthlyFactor gives n = 12.
            val loanDurationInTerm = toMonthlyFactor(
                paybackMode,
                loanDurationInMonths
            )
            val periodicRate =
                periodicInterestRate(
                    effectiveRate(
                        annualRatePercent,
                        compoundType
                    ), paybackMode, loanDurationInMonths
                )
            // Continuing the case: (1.01)^12 = 1.126825. The numerator is 100000 × 0.01 × 1.126825
            // = 1126.825 and the denominator is 0.126825, so the EMI is about 8884.88. The total
            // is about 106618.55 and the interest about 6618.55. At a zero rate the helpers reduce
            // this to amount / n.
            val compoundingFactor = compoundFactor(periodicRate, loanDurationInTerm)// Calculate compounding factor
            val emiNumerator = computeEmiNumerator(loanAmount, periodicRate, compoundingFactor)
            val emiDenominator = computeEmiFactor(compoundingFactor, periodicRate)
            val emi = computeEmi(emiNumerator, emiDenominator)
            val totalPayment = computeTotalPayment(emi, loanDurationInTerm)
            val totalInterest = computeTotalInterest(totalPayment, loanAmount)
            val loanComment = requireView().findViewById<TextInputLayout>(R.id.txt_comment).editText?.text.toString()

            // Runs before the loanDetails fields below are assigned. The rows therefore copy the
            // loanId set in initViews and whatever borrowerId the loan holds at this moment.
            generateSchedule(loanAmount,periodicRate,emi,loanDurationInTerm,emiStartDate,paybackMode)

            val emiCount = emiDetailsList.size.toString()
            requireView().findViewById<TextInputLayout>(R.id.txt_emi_count).editText?.setText(emiCount)
            requireView().findViewById<TextInputLayout>(R.id.txt_emi_details).editText?.setText(String.format(Locale.US, "%.2f", emi))
            // The hint names the mode, such as "Weekly Payment", so the single result field reads
            // correctly for every payback mode.
            requireView().findViewById<TextInputLayout>(R.id.txt_emi_details).setHint("$paybackMode Payment")
            requireView().findViewById<TextInputLayout>(R.id.txt_total_payment).editText?.setText(String.format(Locale.US, "%.2f", totalPayment))
            requireView().findViewById<TextInputLayout>(R.id.txt_total_interest).editText?.setText(String.format(Locale.US, "%.2f", totalInterest))


            loanDetails.loanPurpose = loanName
            loanDetails.loanAmount = String.format(Locale.US, "%.2f", loanAmount).toDouble()
            loanDetails.loanInterestPer =
                String.format(Locale.US, "%.2f", annualRatePercent).toDouble()
            loanDetails.interestCompound = compoundType
            loanDetails.loanTenureMonth = loanDurationInMonths.toInt()
            loanDetails.recoveryType = paybackMode
            // Only the "One Time" mode records its single payment date as atOnceRecoveryDate. For
            // that mode emiStartDate holds the date set by the payback watcher, which is the
            // tenure in months past today.
            if(paybackMode == "One Time"){
                loanDetails.atOnceRecoveryDate = emiStartDate
            }
            loanDetails.loanInterestAmt = String.format(Locale.US, "%.2f", totalInterest).toDouble()
            loanDetails.recoveryAmt = String.format(Locale.US, "%.2f", totalPayment).toDouble()
            // Nothing has been paid yet, so the pending amount starts equal to the full repayment.
            loanDetails.pendingAmt = String.format(Locale.US, "%.2f", totalPayment).toDouble()
            loanDetails.emiAmount = String.format(Locale.US, "%.2f", emi).toDouble()
            loanDetails.emiStartDate = emiStartDate
            loanDetails.loanStartDate = loanDate
            loanDetails.loanComment = loanComment
            loanDetails.nextEmiDate = emiStartDate
            loanDetails.nextEmiAmount = String.format(Locale.US, "%.2f", emi).toDouble()
            loanDetails.loanStatus = resources.getString(R.string.loan_unpaid)
            loanDetails.borrowerId = ""
            // Placeholder borrower for a calculator-only loan; openLoanPreview replaces the name
            // and phone.
            loanDetails.borrowerName = "Calculator"
            loanDetails.borrowerPhone = ""
            loanDetails.borrowerImage = ""

            showResultViews()
            CommonUtils.hideKeyboard(context,rootView)
        } else {
            hideResultViews()
        }
    }

    private fun initViews() {
        requireView().findViewById<Toolbar>(R.id.toolbar).title = "Loan Calculator"
        // Focus and the forced keyboard put the cursor in the loan name field as soon as the
        // dialog opens.
        requireView().findViewById<TextInputLayout>(R.id.txt_loan_name).editText?.requestFocus()
        showKeyboard(requireView().findViewById<TextInputLayout>(R.id.txt_loan_name))
        requireView().findViewById<TextView>(R.id.textView2).text = "Loan Details"
        setupClickListeners()
        // The tenure watcher must be attached before any tenure text arrives. Its
        // setText("Monthly") then drives the payback watcher, which updates the start date.
        attachTenureWatcher()
        setupCompoundDropdown()
        hideResultViews()
        setDefaultDates()
        attachPaybackWatcher()
        // Created after the views are wired. The loanId is the current epoch time in whole seconds
        // as a string, and it stays fixed for this fragment instance.
        loanDetails = LoanDetails()
        loanDetails.loanId = (System.currentTimeMillis() / 1_000).toString()
    }

    private fun setupCompoundDropdown() {
        // The default text is set before the adapter is attached. The three items match the cases
        // that effectiveRate handles by name.
        requireView().findViewById<TextInputLayout>(R.id.txt_compound).editText?.setText("Monthly (APR)")
        val items = listOf("Monthly (APR)", "Annually (APY)","Daily")
        val adapter = ArrayAdapter(requireContext(), R.layout.dropdown_menu_popup_item, items)
        (requireView().findViewById<TextInputLayout>(R.id.txt_compound).editText as? AutoCompleteTextView)?.setAdapter(adapter)
    }

    private fun setDefaultDates() {
        // The loan date defaults to today. The EMI start date defaults to seven days later,
        // computed by shiftDate, so convertDateFormat must produce the "dd-MMM-yyyy" text that
        // shiftDate parses.
        requireView().findViewById<TextInputLayout>(R.id.txt_loan_date).editText?.setText(
            AppUtils.convertDateFormat(AppUtils.getCurrentTimestamp())
        )
        requireView().findViewById<TextInputLayout>(R.id.txt_emi_start_date).editText?.setText(
            shiftDate(AppUtils.convertDateFormat(AppUtils.getCurrentTimestamp()),"day",7)
        )
    }

    private fun attachPaybackWatcher(){
        requireView().findViewById<TextInputLayout>(R.id.txt_payback).editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // No additional steps needed after text is changed
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // No actions needed before text changes
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // An empty payback text, as set by the tenure watcher or resetForm, leaves the
                // date and hint as they are.
                if (s.isNullOrEmpty()) {
                } else if(s.toString() == "One Time"){
                    // For "One Time" the single payment falls due the tenure in months after
                    // today. With tenure 6 the date is today plus six months, and the field is
                    // relabelled "Payment Date".
                    requireView().findViewById<TextInputLayout>(R.id.txt_emi_start_date).setHint("Payment Date")
                    requireView().findViewById<TextInputLayout>(R.id.txt_emi_start_date).editText?.setText(
                        shiftDate(AppUtils.convertDateFormat(AppUtils.getCurrentTimestamp()),"month",requireView().findViewById<TextInputLayout>(R.id.txt_tenure).editText?.text.toString().toInt())
                    )
                }else{
                    // Every other mode restores the "EMI Start Date" label and puts the first
                    // installment seven days after today.
                    requireView().findViewById<TextInputLayout>(R.id.txt_emi_start_date).setHint("EMI Start Date")
                    requireView().findViewById<TextInputLayout>(R.id.txt_emi_start_date).editText?.setText(
                        shiftDate(AppUtils.convertDateFormat(AppUtils.getCurrentTimestamp()),"day",7)
                    )
                }
            }
        })
    }

    private fun attachTenureWatcher() {
        requireView().findViewById<TextInputLayout>(R.id.txt_tenure).editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // No additional steps needed after text is changed
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // No actions needed before text changes
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // Handle tenure change
                val validRecoveryOptions: List<String> = when {
                    // An empty or zero tenure clears the payback choice and offers no options, so
                    // validateInputs fails on the empty payback.
                    s.isNullOrEmpty() -> {
                        requireView().findViewById<TextInputLayout>(R.id.txt_payback).editText?.setText("")
                        listOf()
                    }

                    s.toString().toInt() == 0 -> {
                        requireView().findViewById<TextInputLayout>(R.id.txt_payback).editText?.setText("")
                        listOf()
                    }

                    // Tenures from 1 to 240 months pick an option band. Daily payback is offered
                    // only below 12 months and Yearly only from 18 months. "Monthly" appears in
                    // every band, so the default set below is always a valid choice.
                    s.toString().toInt() <= 240 -> {
                        val bandOptions = when (s.toString().toInt()) {
                            in 1..2 -> listOf("Daily", "Weekly", "Half Monthly", "Monthly", "One Time")
                            in 3..5 -> listOf("Daily", "Weekly", "Half Monthly", "Monthly","Quarterly", "One Time")
                            in 6..11 -> listOf("Daily", "Weekly", "Half Monthly", "Monthly", "Quarterly", "Half Yearly", "One Time")
                            in 12..17 -> listOf("Weekly", "Half Monthly", "Monthly", "Quarterly", "Half Yearly", "One Time")
                            in 18..240 -> listOf("Monthly", "Quarterly", "Half Yearly", "Yearly", "One Time")
                            else -> listOf()
                        }

                        // Setting "Monthly" fires the payback watcher, which resets the start date
                        // to today plus seven days whenever the tenure changes.
                        requireView().findViewById<TextInputLayout>(R.id.txt_payback).editText?.setText("Monthly")
                        bandOptions
                    }

                    else -> {
                        // A tenure above 240 is wiped. The resulting empty text re-enters this
                        // watcher through the empty case before this call returns.
                        requireView().findViewById<TextInputLayout>(R.id.txt_tenure).editText?.setText("")
                        requireView().findViewById<TextInputLayout>(R.id.txt_payback).editText?.setText("")
                        listOf() // Clear recovery options if input is invalid
                    }
                }

                // Apply the filtered options to the second dropdown
                val recoveryAdapter = ArrayAdapter(
                    requireContext(),
                    R.layout.dropdown_menu_popup_item,
                    validRecoveryOptions
                )

                (requireView().findViewById<TextInputLayout>(R.id.txt_payback).editText as? AutoCompleteTextView)?.setAdapter(recoveryAdapter)
            }
        })
    }

    private fun showKeyboard(view: View) {
        val inputMethodManager =
            view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, as the listeners do
        // with CommonUtils.hideKeyboard.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    /**
     * Checks run in form order and stop at the first failure, so only one field at a time gets an
     * error and the focus.
     */
    private fun validateInputs(): Boolean {
        val txtLoanAmt = requireView().findViewById<TextInputLayout>(R.id.txt_loan_amt).editText?.text
        val txtTenure = requireView().findViewById<TextInputLayout>(R.id.txt_tenure).editText?.text
        val txtInterestRate = requireView().findViewById<TextInputLayout>(R.id.txt_interest_rate).editText?.text
        val txtPayback = requireView().findViewById<TextInputLayout>(R.id.txt_payback).editText?.text

        if (txtLoanAmt.isNullOrEmpty()) {
            requireView().findViewById<TextInputLayout>(R.id.txt_loan_amt).editText?.error = "Enter loan amount"
            requireView().findViewById<TextInputLayout>(R.id.txt_loan_amt).editText?.requestFocus()
            return false
        }
        if (txtTenure.isNullOrEmpty()) {
            requireView().findViewById<TextInputLayout>(R.id.txt_tenure).editText?.error = "Enter loan duration"
            requireView().findViewById<TextInputLayout>(R.id.txt_tenure).editText?.requestFocus()
            return false
        }
        if (txtInterestRate.isNullOrEmpty()) {
            requireView().findViewById<TextInputLayout>(R.id.txt_interest_rate).editText?.error = "Enter interest rate"
            requireView().findViewById<TextInputLayout>(R.id.txt_interest_rate).editText?.requestFocus()
            return false
        }
        // Rates above 50.99 percent are rejected and the field is emptied. For example, 51 fails
        // and 50.99 passes.
        if(txtInterestRate.toString().toFloat().toDouble() > 50.99){
            requireView().findViewById<TextInputLayout>(R.id.txt_interest_rate).editText?.error = "Invalid Interest Rate"
            requireView().findViewById<TextInputLayout>(R.id.txt_interest_rate).editText?.setText("")
            requireView().findViewById<TextInputLayout>(R.id.txt_interest_rate).editText?.requestFocus()
            return false
        }
        // A missing payback mode fails without an error message. It is empty only while the tenure
        // is empty, zero or wiped.
        if (txtPayback.isNullOrEmpty()) {
            return false
        }

        return true
    }


    // Helper functions

    // Number of payments over the tenure for the chosen payback mode
    private fun toMonthlyFactor(payback: String, tenure: Float): Float {
        // Rounded to two decimals. For example, 12 months weekly is 12 × 4.3333 = 51.9996, which
        // becomes 52.0, and 12 months daily is 364.9992, which becomes 365.0. "One Time" is always
        // one payment whatever the tenure, and 7 months quarterly gives 2.33, a fractional count.
        return String.format(Locale.US, "%.2f", when (payback) {
            "Daily" -> tenure * 30.4166f
            "Weekly" -> tenure * 4.3333f
            "Half Monthly" -> tenure * 2f
            "Monthly" -> tenure * 1f
            "One Time" -> 1.0f
            "Quarterly" -> tenure / 3f
            "Half Yearly" -> tenure / 6f
            "Yearly" -> tenure / 12f
            else -> tenure
        })
            .toFloat()
    }

    // Effective annual rate in percent for the compounding mode
    private fun effectiveRate(rate: Float, compound: String): Float {
        // Zero short-circuits every mode. The result is in percent and rounded to six decimals.
        // For 12 with "Monthly (APR)", (1 + 0.01)^12 − 1 = 0.126825, giving 12.6825. "Annually
        // (APY)" returns the rate unchanged.
        if (rate == 0f) return 0f

        val r = rate /100f
        return String.format(Locale.US, "%.6f", when (compound) {
            "Monthly (APR)" -> (( 1 + ( r / 12 ) ).pow(12).toFloat() - 1f) * 100f
            "Annually (APY)" -> rate
            "Daily" -> ( (1 + ( r / 365 ) ).pow(365).toFloat() - 1f ) * 100f
            else -> rate // fallback for unknown compound types
        })
            .toFloat()
    }

    // Interest rate per payment period as a fraction
    private fun periodicInterestRate(rate: Float, payback: String, tenure: Float): Float {
        // The result is a fraction, not a percent, and is rounded to six decimals. The compounding
        // powers use Double before narrowing to Float. An unlisted mode returns the input rate as
        // given.
        if (rate == 0f) return 0f
        // The rate per period that compounds to the effective yearly percent over the periods per
        // year. For example, 12.6825 Monthly gives 1.126825^(1/12) − 1 = 0.01. "Yearly" uses the
        // full yearly rate, and "One Time" compounds it over the tenure's share of a year.
        return String.format(Locale.US, "%.6f", when (payback) {
            "Daily" -> (1 + rate / 100.0).pow(1 / 365.0) - 1
            "Weekly" -> (1 + rate / 100.0).pow(1 / 52.0) - 1
            "Monthly" -> (1 + rate / 100.0).pow(1 / 12.0) - 1
            "Quarterly" -> (1 + rate / 100.0).pow(1 / 4.0) - 1
            "Yearly" -> rate/100f
            "Half Yearly" -> (1 + rate / 100.0).pow(1 / 2.0) - 1
            "Half Monthly" -> (1 + rate / 100.0).pow(1 / 24.0) - 1
            "One Time" -> (1 + rate / 100.0).pow(tenure / 12.0) - 1
            else -> rate
        })
            .toFloat()
    }

    private fun computeEmiNumerator(amount: Float, R: Float, factor: Float): Float {
        // Numerator of amount × R × (1 + R)^n. At a zero rate it is the plain amount, paired with
        // a denominator of n so the installment is amount / n.
        return if (R == 0f) amount else (amount * R * factor)
    }

    private fun compoundFactor(R: Float, n: Float): Float {
        // At a zero rate this returns n itself, which computeEmiFactor then passes through as the
        // denominator.
        return if (R == 0f) n else (1 + R).pow(n)
    }

    private fun computeEmiFactor(factor: Float, R: Float): Float {
        // The (1 + R)^n − 1 denominator. When R is zero the incoming factor is already n, so it is
        // returned untouched.
        return if (R == 0f) factor else (factor - 1f)
    }

    private fun computeEmi(numerator: Float, denominator: Float): Float {
        return numerator / denominator
    }

    private fun computeTotalPayment(emi: Float, monthlyFactor: Float): Float {
        // Installment times the payment count from toMonthlyFactor. For example, 8884.88 × 12 ≈
        // 106618.55. For "One Time" the count is 1, so the total equals the single payment.
        return emi * (monthlyFactor)
    }

    private fun computeTotalInterest(totalPayment: Float, loanAmount: Float): Float {
        return totalPayment - loanAmount
    }

    /**
     * Shows the result fields, the borrower section and the button cluster, and shows Clear while
     * hiding Save. textView4 and the comment field stay hidden in both this method and
     * hideResultViews.
     */
    private fun showResultViews() {
        requireView().findViewById<TextView>(R.id.textView3).visibility = View.VISIBLE
        requireView().findViewById<TextInputLayout>(R.id.txt_emi_details).visibility = View.VISIBLE
        requireView().findViewById<TextInputLayout>(R.id.txt_total_payment).visibility = View.VISIBLE
        requireView().findViewById<TextInputLayout>(R.id.txt_total_interest).visibility = View.VISIBLE
        requireView().findViewById<TextInputLayout>(R.id.txt_emi_count).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.textView4).visibility = View.GONE
        requireView().findViewById<TextInputLayout>(R.id.txt_comment).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.br_details_cluster).visibility = View.VISIBLE
        requireView().findViewById<MaterialButton>(R.id.btn_save).visibility = View.GONE
        requireView().findViewById<MaterialButton>(R.id.btn_clear).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.btn_loan_cluster).visibility = View.VISIBLE
    }

    /**
     * Does not touch btn_save or btn_clear, so their visibility stays as the last showResultViews
     * left it.
     */
    private fun hideResultViews() {
        requireView().findViewById<TextView>(R.id.textView3).visibility = View.GONE
        requireView().findViewById<TextInputLayout>(R.id.txt_emi_details).visibility = View.GONE
        requireView().findViewById<TextInputLayout>(R.id.txt_total_payment).visibility = View.GONE
        requireView().findViewById<TextInputLayout>(R.id.txt_total_interest).visibility = View.GONE
        requireView().findViewById<TextInputLayout>(R.id.txt_emi_count).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.textView4).visibility = View.GONE
        requireView().findViewById<TextInputLayout>(R.id.txt_comment).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.btn_loan_cluster).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.br_details_cluster).visibility = View.GONE
    }

    private fun generateSchedule(
        loanAmount: Float,
        emiInterestRate: Float,
        emiAmount: Float,
        emiMonthDuration: Float,
        startDate: String,
        emiType: String
    ){
        // The list is rebuilt on each calculation, so a repeated Calculate replaces the schedule
        // rather than appending to it.
        emiDetailsList = arrayListOf()
        var emiCount = 1
        var remainingBalance = loanAmount

        var newDate = startDate
        // Rows continue while at least one unit of balance remains. Any leftover of one or less is
        // zeroed below, which ends the loop.
        while (remainingBalance >= 1) {
            emiDetails = EmiDetails()

            // Interest for the row is the opening balance times the per-period rate. In the 100000
            // case the first row has interest 1000, principal 7884.88 and an end balance of
            // 92115.12.
            val interestAmt = remainingBalance * emiInterestRate

            emiDetails.loanId = loanDetails.loanId
            emiDetails.borrowerId = loanDetails.borrowerId
            emiDetails.emiId = emiCount
            emiDetails.dueDate = newDate
            emiDetails.docId = "${newDate}_${emiCount}_${System.currentTimeMillis() / 1_000}"
            emiDetails.startBal = String.format(Locale.US, "%.2f", remainingBalance).toDouble()
            emiDetails.interestAmt = String.format(Locale.US, "%.2f", interestAmt).toDouble()

            // A final short row charges only the remaining balance plus its interest instead of
            // the full installment. Either way the balance is then reduced by the full installment
            // minus interest.
            if (remainingBalance < emiAmount) {
                emiDetails.totalEmi =
                    (String.format(Locale.US, "%.2f", remainingBalance + interestAmt).toDouble())
                emiDetails.principalAmt =
                    String.format(Locale.US, "%.2f", remainingBalance).toDouble()
            } else {
                emiDetails.totalEmi =
                    (String.format(Locale.US, "%.2f", emiAmount).toDouble())
                emiDetails.principalAmt =
                    String.format(Locale.US, "%.2f", emiAmount - interestAmt).toDouble()
            }

            // For "One Time", R is the tenure-compounded rate and the installment is amount × (1 +
            // R). The first row's principal is then the whole amount, so the schedule has exactly
            // one row.
            remainingBalance -= (emiAmount - interestAmt)
            if (remainingBalance <= 1) remainingBalance = 0.0f

            emiDetails.endBal = String.format(Locale.US, "%.2f", remainingBalance).toDouble()

            // Due dates step by the payback mode. "Half Monthly" adds 15 days. "One Time" and any
            // unlisted mode keep the same date for every row.
            newDate = when (emiType) {
                "Daily" -> shiftDate(newDate,"day",1)
                "Weekly" -> shiftDate(newDate,"day",7)
                "Monthly" -> shiftDate(newDate,"month",1)
                "Quarterly" -> shiftDate(newDate,"month",3)
                "Half Yearly" -> shiftDate(newDate,"month",6)
                "Yearly" -> shiftDate(newDate,"year",1)
                "Half Monthly" -> shiftDate(newDate,"day",15)
                else -> newDate
            }

            emiDetailsList.add(emiDetails)
            emiCount++
        }
        if (emiDetailsList.isNotEmpty()) {
            // The loan's end date is the due date of the last row. An empty schedule leaves
            // emiEndDate unset.
            loanDetails.emiEndDate = emiDetailsList[emiDetailsList.size-1].dueDate
        }
    }

    private fun shiftDate(currentDate: String, shiftField: String, shiftValue: Int): String{
        // Parsing uses the "dd-MMM-yyyy" pattern in the device locale, so the input must come from
        // the same format. The !! fails if parse returns null.
        val dateFormat = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())
        val date = dateFormat.parse(currentDate)!!
        val calendar = Calendar.getInstance()
        calendar.time = date

        // Calendar.add rolls over month and year boundaries. When a day is past the end of the
        // target month it clamps to that month's last day. An unknown shiftField returns an empty
        // string instead of a date.
        when (shiftField) {
            "day" -> calendar.add(Calendar.DAY_OF_MONTH, shiftValue)
            "month" -> calendar.add(Calendar.MONTH, shiftValue)
            "year" -> calendar.add(Calendar.YEAR, shiftValue)
            else -> return ""
        }

        return dateFormat.format(calendar.time)
    }

}
