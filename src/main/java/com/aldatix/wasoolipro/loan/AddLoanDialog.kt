/*
 * Collects a new loan for one borrower in a full-screen dialog, computes its periodic payment and
 * repayment schedule, and saves the loan with that schedule and an opening transaction through
 * LoanViewModel. Tenure decides which payback options are offered, and the payback choice then
 * rewrites the first due date, so the two text watchers work as a chain. calculateLoan validates
 * the fields, turns tenure and rate into a payment count and a per-payment rate, applies the
 * annuity formula, then fills loanDetails and emiList. saveLoan depends on that calculation having
 * run. User totals observed from the view model decide the trial quota and are increased on save.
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
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.button.MaterialButton
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.aldatix.wasoolipro.R
import com.aldatix.wasoolipro.data.models.BorrowerDetails
import com.aldatix.wasoolipro.data.models.EmiDetails
import com.aldatix.wasoolipro.data.models.LoanDetails
import com.aldatix.wasoolipro.data.models.TransactionDetails
import com.aldatix.wasoolipro.reports.LoanPreviewReport
import com.aldatix.wasoolipro.subscription.PremiumPlansSheet
import com.aldatix.wasoolipro.utils.AppUtils
import com.aldatix.wasoolipro.viewmodel.LoanViewModel

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.pow

/**
 * Expects a BORROWER parcelable argument and a cCode string that is passed on to the preview
 * report.
 */
class AddLoanDialog : DialogFragment() {

    // Fragment References
    private lateinit var rootView: View
    /**
     * Scoped to this fragment through ViewModelProvider(this). It supplies the observed user
     * totals and receives the three save calls.
     */
    private lateinit var borrowerViewModel: LoanViewModel
    /**
     * The hosting activity's fragment manager, resolved in onCreateView. It is used only to show
     * the premium plans sheet.
     */
    private lateinit var fragmentManager: FragmentManager

    // Core Model Objects
    private lateinit var loanDetails: LoanDetails
    /**
     * Set from the required BORROWER argument in onCreate. Its id, name, phone and image are
     * copied into the loan, into every schedule row and into the opening transaction.
     */
    private lateinit var borrowerDetails: BorrowerDetails
    /**
     * Working holder: buildEmiSchedule assigns a fresh instance for each row, so after a
     * calculation it refers to the last row built.
     */
    private lateinit var emiDetails: EmiDetails

    // State & Configuration Variables
    private var loanCount: Int = 0
    /**
     * Totals mirrored from the observed user details. saveLoan adds this loan's amounts to them,
     * and loanCount together with subsState decides the trial quota. They stay at zero and null
     * until the observer delivers data for a user with at least one borrower.
     */
    private var loanTotal: Double = 0.0
    private var interestTotal: Double = 0.0
    private var recoveryTotal: Double = 0.0
    private var subsState: String? = null
    private lateinit var currency: String

    // EMI Calculation Outputs
    private lateinit var emiList: ArrayList<EmiDetails>
    /**
     * Tab-separated table text with one header line and one line per schedule row. It is rebuilt
     * from scratch on each calculation.
     */
    private var emiSummary: String? = null

    override fun onStart() {
        super.onStart()
        val dialog = this.dialog
        if (dialog != null) {
            // Stretches the dialog window to fill the screen and applies the slide animation each
            // time the fragment starts.
            dialog.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            dialog.window?.setWindowAnimations(R.style.AppTheme_Slide)
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        borrowerViewModel = ViewModelProvider(this)[LoanViewModel::class.java]
        // Copies the four totals only when any of them differs, and only while the user has a
        // positive borrower count. The !! operators require those fields to be present whenever
        // borrowerCount is above zero.
        borrowerViewModel.userDetails.observe(viewLifecycleOwner) { userDetails ->
            if (userDetails != null && userDetails.borrowerCount!! > 0) {
                if (loanCount != userDetails.loanCount ||
                    loanTotal != userDetails.loanAmt ||
                    interestTotal != userDetails.intAmt ||
                    recoveryTotal != userDetails.recoveryAmt
                ) {
                    loanCount = userDetails.loanCount!!
                    loanTotal = userDetails.loanAmt!!
                    interestTotal = userDetails.intAmt!!
                    recoveryTotal = userDetails.recoveryAmt!!
                }
                subsState = userDetails.subsState
            }
        }

        // Runs after the observer is registered, so the form is built while the totals may still
        // be at their initial zero values.
        setupView()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The BORROWER argument is mandatory; the !! throws if it is absent, before any view
        // exists.
        borrowerDetails = arguments?.getParcelable<BorrowerDetails>("BORROWER")!!
        currency = arguments?.getString("cCode").toString()
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View {
        rootView = inflater.inflate(R.layout.df_loan_add, container)
        // Walks the inflated view's context wrappers up to the AppCompatActivity and throws if
        // there is none.
        fragmentManager = rootView.context.findActivity()!!.supportFragmentManager
        return rootView
    }

    /**
     * Builds the form in order: listeners, then the tenure watcher, then the dropdown defaults,
     * hidden results and default dates, then the payback watcher.
     */
    private fun setupView() {
        val toolbar = rootView.findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = borrowerDetails.borrowerName
        toolbar.inflateMenu(R.menu.save_menu)

        rootView.findViewById<TextInputLayout>(R.id.txt_loan_name).editText?.requestFocus()

        // Forces the soft keyboard up so typing can start in the loan name field right away.
        showKeyboard(rootView.findViewById<TextInputLayout>(R.id.txt_loan_name))

        setupListeners()
        attachTenureWatcher()
        setupCompoundDropdown()
        hideResultViews()
        setDefaultDates()
        attachPaybackWatcher()

        // loanDetails is created only here, so its id stays fixed across repeated calculations and
        // clears. The id is the epoch second at which the dialog opened, and it is also shown as
        // the heading.
        loanDetails = LoanDetails()
        val id = (System.currentTimeMillis() / 1000).toString()

        rootView.findViewById<TextView>(R.id.textView2).text = "Loan - $id"

        loanDetails.loanId = id
        loanDetails.borrowerId = borrowerDetails.borrowerID
    }

    /**
     * Whenever the payback text changes, this rewrites the first due date and its hint, discarding
     * any date picked earlier.
     */
    private fun attachPaybackWatcher() {
        rootView.findViewById<TextInputLayout>(R.id.txt_payback).editText?.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    sequence: CharSequence?, start: Int, count: Int, after: Int
                ) {
                }

                override fun onTextChanged(
                    sequence: CharSequence?, start: Int, before: Int, count: Int
                ) {
                    // Empty payback text, as set when tenure is cleared, leaves the date as it is.
                    if (!sequence.isNullOrEmpty()) {
                        // For One Time the single payment falls tenure months after today, for
                        // example six months after today when tenure is 6. Parsing tenure works
                        // here because the tenure watcher sets payback only after tenure has
                        // parsed as a number from 1 to 240.
                        if (sequence.toString() == "One Time") {
                            rootView.findViewById<TextInputLayout>(R.id.txt_emi_start_date).hint =
                                "Payment Date"
                            rootView.findViewById<TextInputLayout>(R.id.txt_emi_start_date).editText?.setText(
                                addPeriod(
                                    AppUtils.convertDateFormat(AppUtils.getCurrentTimestamp()),
                                    "month",
                                    rootView.findViewById<TextInputLayout>(R.id.txt_tenure).editText?.text.toString().toInt()
                                )
                            )
                        } else {
                            // Every periodic mode starts the schedule a week after today.
                            rootView.findViewById<TextInputLayout>(R.id.txt_emi_start_date).hint = "EMI Start Date"
                            rootView.findViewById<TextInputLayout>(R.id.txt_emi_start_date).editText?.setText(
                                addPeriod(
                                    AppUtils.convertDateFormat(AppUtils.getCurrentTimestamp()),
                                    "day",
                                    7
                                )
                            )
                        }
                    }
                }

                override fun afterTextChanged(editable: Editable?) {}
            })
    }

    /**
     * Rebuilds the payback choices from the tenure in months and resets the payback field on every
     * edit.
     */
    private fun attachTenureWatcher() {
        rootView.findViewById<TextInputLayout>(R.id.txt_tenure).editText?.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    sequence: CharSequence?, start: Int, count: Int, after: Int
                ) {
                }

                override fun onTextChanged(
                    sequence: CharSequence?, start: Int, before: Int, count: Int
                ) {
                    // Stays empty for empty, zero or over-240 input, so the adapter then offers
                    // nothing.
                    var recoveryList = listOf<String>()
                    if (sequence.isNullOrEmpty()) {
                        rootView.findViewById<TextInputLayout>(R.id.txt_payback).editText
                            ?.setText("")

                    } else {
                        val tenureMonths = sequence.toString().toInt()
                        if (tenureMonths == 0) {
                            rootView.findViewById<TextInputLayout>(R.id.txt_payback).editText?.setText("")
                        } else if (tenureMonths <= 240) {
                            val tenure = sequence.toString().toInt()
                            // Shorter tenures allow finer schedules. From 12 months Daily is
                            // dropped, and from 18 months only Monthly and coarser remain; One
                            // Time is offered in every band. Example: 8 months offers seven
                            // options including Half Yearly but not Yearly.
                            if (tenure in 1..2) {
                                recoveryList = listOf(
                                    "Daily", "Weekly", "Half Monthly", "Monthly", "One Time"
                                )
                            } else if (tenure in 3..5) {
                                recoveryList = listOf(
                                    "Daily", "Weekly", "Half Monthly", "Monthly", "Quarterly", "One Time"
                                )
                            } else if (tenure in 6..11) {
                                recoveryList = listOf(
                                    "Daily", "Weekly", "Half Monthly", "Monthly", "Quarterly", "Half Yearly", "One Time"
                                )
                            } else if (tenure in 12..17) {
                                recoveryList = listOf(
                                    "Weekly", "Half Monthly", "Monthly", "Quarterly", "Half Yearly", "One Time"
                                )
                            }else if (tenure>=18){
                                recoveryList = listOf(
                                    "Monthly", "Quarterly", "Half Yearly", "Yearly","One Time"
                                )
                            }
                          // Monthly appears in every band, so it is always a valid default.
                          // Setting it fires the payback watcher, which resets the EMI start date
                          // to a week after today.
                          rootView.findViewById<TextInputLayout>(R.id.txt_payback).editText?.setText("Monthly")
                        } else {
                            // Above 240 months the tenure is wiped. That setText re-enters this
                            // watcher with empty text, which clears payback again.
                            rootView.findViewById<TextInputLayout>(R.id.txt_tenure).editText?.setText("")
                            rootView.findViewById<TextInputLayout>(R.id.txt_payback).editText?.setText("")
                        }
                    }

                    // Built on every change, so the dropdown always matches the current tenure
                    // band.
                    val recoveryAdapter = ArrayAdapter(
                        requireContext(), R.layout.dropdown_menu_popup_item, recoveryList
                    )
                    (rootView.findViewById<TextInputLayout>(R.id.txt_payback).editText as? AutoCompleteTextView)?.setAdapter(recoveryAdapter)
                }

                override fun afterTextChanged(editable: Editable?) {}
            }
        )
    }

    private fun setupListeners() {
        rootView.findViewById<MaterialButton>(R.id.btn_calculate).setOnClickListener { calculateLoan() }
        rootView.findViewById<MaterialButton>(R.id.btn_preview).setOnClickListener {
            // Preview needs storage permission. Without it, the app only requests the permission,
            // and the user must tap Preview again afterwards.
            when (AppUtils.hasStoragePermission(requireContext())) {
                true -> {
                    AppUtils.createReportDir(requireContext())
                    openLoanPreview()
                }
                false -> AppUtils.requestStoragePermission(requireActivity())
            }
        }

        // Both date fields open a picker on tap and hide the keyboard first.
        rootView.findViewById<TextInputLayout>(R.id.txt_loan_date).editText?.setOnClickListener {
            com.google.firebase.crashlytics.internal.common.CommonUtils.hideKeyboard(context, rootView)
            showDatePicker(rootView.findViewById<TextInputLayout>(R.id.txt_loan_date).editText!!)
        }
        rootView.findViewById<TextInputLayout>(R.id.txt_emi_start_date).editText?.setOnClickListener {
            com.google.firebase.crashlytics.internal.common.CommonUtils.hideKeyboard(context, rootView)
            showDatePicker(rootView.findViewById<TextInputLayout>(R.id.txt_emi_start_date).editText!!)
        }

        rootView.findViewById<MaterialButton>(R.id.btn_clear).setOnClickListener { clearForm() }
        rootView.findViewById<MaterialButton>(R.id.btn_save).setOnClickListener { saveLoan() }

        // Toolbar menu clicks save the loan. The item is hidden until a calculation succeeds.
        rootView.findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener {
            saveLoan()
            true
        }

        // Navigation closes the dialog without saving.
        rootView.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            com.google.firebase.crashlytics.internal.common.CommonUtils.hideKeyboard(context, rootView)
            dismiss()
        }
    }

    /**
     * Resets the compounding choice to Monthly (APR) and sets its three options.
     */
    private fun setupCompoundDropdown() {
        rootView.findViewById<TextInputLayout>(R.id.txt_compound).editText
            ?.setText("Monthly (APR)")
        val compoundItems = listOf("Monthly (APR)", "Annually (APY)", "Daily")
        val compoundAdapter = ArrayAdapter(
            requireContext(), R.layout.dropdown_menu_popup_item, compoundItems
        )
        (rootView.findViewById<TextInputLayout>(R.id.txt_compound).editText as? AutoCompleteTextView)?.setAdapter(compoundAdapter)
    }

    /**
     * Defaults: the loan date is today and the first EMI is due seven days later.
     */
    private fun setDefaultDates() {
        rootView.findViewById<TextInputLayout>(R.id.txt_loan_date).editText?.setText(
            AppUtils.convertDateFormat(AppUtils.getCurrentTimestamp())
        )
        rootView.findViewById<TextInputLayout>(R.id.txt_emi_start_date).editText?.setText(
            addPeriod(
                AppUtils.convertDateFormat(AppUtils.getCurrentTimestamp()),
                "day",
                7
            )
        )
    }

    /**
     * Hides the result fields and the action cluster, and hides the first item of the toolbar's
     * save menu, so saving from the toolbar requires a fresh successful calculation.
     */
    private fun hideResultViews() {
        rootView.findViewById<TextView>(R.id.textView3).visibility = View.GONE
        rootView.findViewById<TextInputLayout>(R.id.txt_emi_details).visibility = View.GONE
        rootView.findViewById<TextInputLayout>(R.id.txt_total_payment).visibility = View.GONE
        rootView.findViewById<TextInputLayout>(R.id.txt_total_interest).visibility = View.GONE
        rootView.findViewById<TextInputLayout>(R.id.txt_emi_count).visibility = View.GONE
        rootView.findViewById<TextView>(R.id.textView4).visibility = View.GONE
        rootView.findViewById<TextInputLayout>(R.id.txt_comment).visibility = View.GONE
        rootView.findViewById<View>(R.id.btn_loan_cluster).visibility = View.GONE
        rootView.findViewById<Toolbar>(R.id.toolbar).menu.getItem(0).isVisible = false
    }

    /**
     * Reverses hideResultViews once a calculation has filled the model and schedule.
     */
    private fun showResultViews() {
        rootView.findViewById<TextView>(R.id.textView3).visibility = View.VISIBLE
        rootView.findViewById<TextInputLayout>(R.id.txt_emi_details).visibility = View.VISIBLE
        rootView.findViewById<TextInputLayout>(R.id.txt_total_payment).visibility = View.VISIBLE
        rootView.findViewById<TextInputLayout>(R.id.txt_total_interest).visibility = View.VISIBLE
        rootView.findViewById<TextInputLayout>(R.id.txt_emi_count).visibility = View.VISIBLE
        rootView.findViewById<TextView>(R.id.textView4).visibility = View.VISIBLE
        rootView.findViewById<TextInputLayout>(R.id.txt_comment).visibility = View.VISIBLE
        rootView.findViewById<View>(R.id.btn_loan_cluster).visibility = View.VISIBLE
        rootView.findViewById<Toolbar>(R.id.toolbar).menu.getItem(0).isVisible = true
    }

    /**
     * Checks the fields in a fixed order, marks only the first failure with an error and focuses
     * it.
     */
    private fun validateInputs(): Boolean {
        val loanAmountEdit = rootView.findViewById<TextInputLayout>(R.id.txt_loan_amt).editText
        val loanAmountInput = loanAmountEdit?.text

        val tenureMonthEdit = rootView.findViewById<TextInputLayout>(R.id.txt_tenure).editText
        val tenureMonthInput = tenureMonthEdit?.text

        val interestRateEdit = rootView.findViewById<TextInputLayout>(R.id.txt_interest_rate).editText
        val interestRateInput = interestRateEdit?.text

        val recoveryEdit = rootView.findViewById<TextInputLayout>(R.id.txt_payback).editText
        val recoveryInput = recoveryEdit?.text

        return if (loanAmountInput.isNullOrEmpty()) {
            loanAmountEdit?.apply { error = "Enter loan amount"; requestFocus() }
            false
        } else if (tenureMonthInput.isNullOrEmpty()) {
            tenureMonthEdit?.apply { error = "Enter loan duration"; requestFocus() }
            false
        } else if (interestRateInput.isNullOrEmpty()) {
            interestRateEdit?.apply { error = "Enter interest rate"; requestFocus() }
            false
        } else if (interestRateInput.toString().toFloat() > 50.99) {
            interestRateEdit?.apply { error = "Invalid Interest Rate"; setText(""); requestFocus() }
            false
        } else if (recoveryInput.isNullOrEmpty()) {
            false
        } else {
            true
        }
    }

    /**
     * Example: 1000 over 12 months Monthly at 12 percent APR. The rate annualizes to 12.6825
     * percent, the period rate is 0.01 and the count is 12. (1.01)^12 is 1.126825, so the EMI is
     * 1000×0.01×1.126825/0.126825 ≈ 88.85, the total is ≈ 1066.19 and the interest is ≈ 66.19.
     */
    private fun calculateLoan() {
        if (!validateInputs()) {
            hideResultViews()
            return
        }

        val purpose = rootView.findViewById<TextInputLayout>(R.id.txt_loan_name).editText?.text.toString()
        val loanPurpose = if (purpose.isEmpty()) "Personal Loan" else purpose
        // Amount, tenure and rate are parsed as Float; validation has already ensured they are not
        // empty.
        val principal = rootView.findViewById<TextInputLayout>(R.id.txt_loan_amt).editText?.text.toString().toFloat()
        val tenureMonths = rootView.findViewById<TextInputLayout>(R.id.txt_tenure).editText?.text.toString().toFloat()
        val annualRate = rootView.findViewById<TextInputLayout>(R.id.txt_interest_rate).editText?.text.toString().toFloat()
        val selectedRateType = rootView.findViewById<TextInputLayout>(R.id.txt_compound).editText?.text.toString()
        val recoveryMode = rootView.findViewById<TextInputLayout>(R.id.txt_payback).editText?.text.toString()
        val loanStartDate = rootView.findViewById<TextInputLayout>(R.id.txt_loan_date).editText?.text.toString()
        val emiStartDate = rootView.findViewById<TextInputLayout>(R.id.txt_emi_start_date).editText?.text.toString()

        // Convert Tenure to Number of EMIs based on recovery mode
        val totalEmis = toMonthlyAmount(recoveryMode, tenureMonths)

        // Convert Annual Rate based on selection (APR/APY)
        val adjustedAnnualRate = annualizeRate(annualRate, selectedRateType)

        // Calculate rate per period (EMI rate)
        val periodicRate = toPeriodRate(adjustedAnnualRate, recoveryMode, tenureMonths)


        // Compound Factor (1 + r)^n
        val power = compoundFactor(periodicRate, totalEmis)

        // EMI Calculation: P * r * (1+r)^n / ((1+r)^n - 1)
        val numerator = emiNumerator(principal, periodicRate, power)
        val denominator = rateDenominator(power, periodicRate)
        // With a zero rate the helper branches make this principal divided by the payment count,
        // for example 1200 over 12 gives 100.
        val emi = divide(numerator, denominator)

        // Totals
        val totalPayment = multiply(emi, totalEmis)
        // Interest is whatever the repayments exceed the principal by, for example 1066.19 − 1000
        // = 66.19.
        val totalInterest = subtract(totalPayment, principal)


        val comment = rootView.findViewById<TextInputLayout>(R.id.txt_comment).editText?.text.toString()

        // --- UI Updates ---
        buildEmiSchedule(principal, periodicRate, emi, emiStartDate, recoveryMode)

        // Shows the number of rows actually built, which can differ from the fractional count used
        // in the formula, for example 60.83 for Daily over two months.
        rootView.findViewById<TextInputLayout>(R.id.txt_emi_count).editText?.setText(emiList.size.toString())
        rootView.findViewById<TextInputLayout>(R.id.txt_emi_details).editText?.setText(String.format(Locale.US, "%.2f", emi))
        rootView.findViewById<TextInputLayout>(R.id.txt_emi_details).hint = recoveryMode + " Payment"
        rootView.findViewById<TextInputLayout>(R.id.txt_total_payment).editText?.setText(String.format(Locale.US, "%.2f", totalPayment))
        rootView.findViewById<TextInputLayout>(R.id.txt_total_interest).editText?.setText(String.format(Locale.US, "%.2f", totalInterest))

        // Update Model
        loanDetails.loanPurpose = loanPurpose
        loanDetails.loanAmount = String.format(Locale.US, "%.2f", principal).toDouble()
        loanDetails.loanInterestPer = String.format(Locale.US, "%.2f", annualRate).toDouble()
        loanDetails.interestCompound = selectedRateType
        loanDetails.loanTenureMonth = tenureMonths.toInt()
        loanDetails.recoveryType = recoveryMode

        // One Time stores its single payment date separately.
        if (recoveryMode == "One Time") loanDetails.atOnceRecoveryDate = emiStartDate

        loanDetails.loanInterestAmt = String.format(Locale.US, "%.2f", totalInterest).toDouble()
        loanDetails.recoveryAmt = String.format(Locale.US, "%.2f", totalPayment).toDouble()
        // Nothing has been paid yet, so the pending amount starts at the full repayment and the
        // next EMI is the first row's date and amount.
        loanDetails.pendingAmt = String.format(Locale.US, "%.2f", totalPayment).toDouble()
        loanDetails.emiAmount = String.format(Locale.US, "%.2f", emi).toDouble()
        loanDetails.emiStartDate = emiStartDate
        loanDetails.loanStartDate = loanStartDate
        loanDetails.loanComment = comment
        loanDetails.nextEmiDate = emiStartDate
        loanDetails.nextEmiAmount = String.format(Locale.US, "%.2f", emi).toDouble()
        loanDetails.loanStatus = requireContext().getString(R.string.loan_unpaid)
        loanDetails.borrowerId = borrowerDetails.borrowerID
        loanDetails.borrowerName = borrowerDetails.borrowerName
        loanDetails.borrowerPhone = borrowerDetails.borrowerContactNo
        loanDetails.borrowerImage = borrowerDetails.borrowerImage

        showResultViews()
        com.google.firebase.crashlytics.internal.common.CommonUtils.hideKeyboard(context, rootView)
    }

    /**
     * Walks the balance down one payment at a time, adding a due date for each row, and records
     * the last date as the loan's end date.
     */
    private fun buildEmiSchedule(
        balance: Float, rate: Float, emi: Float, startDate: String, recoveryType: String
    ) {
        emiList = ArrayList()
        emiSummary = "Id\tDue Date\tStart Balance\tInterest\tPrincipal\tEMI\tEnd Balance\n"

        var remainingBalance = balance
        var currentDate = startDate
        var index = 1

        // Runs while at least 1 remains; the snap to zero below ends the loop.
        while (remainingBalance >= 1) {
            emiDetails = EmiDetails()
            // Interest on the current balance, for example 1000 × 0.01 = 10 on the first row.
            val interest = remainingBalance * rate

            emiDetails.loanId = loanDetails.loanId
            emiDetails.borrowerId = loanDetails.borrowerId
            emiDetails.borrowerName = borrowerDetails.borrowerName
            emiDetails.borrowerPhone = borrowerDetails.borrowerContactNo
            emiDetails.borrowerImage = borrowerDetails.borrowerImage
            emiDetails.emiId = index
            emiDetails.dueDate = currentDate
            emiDetails.docId = "${currentDate}_${index}_${(System.currentTimeMillis() / 1000)}"

            emiDetails.startBal = String.format(Locale.US, "%.2f", remainingBalance).toDouble()
            emiDetails.interestAmt = String.format(Locale.US, "%.2f", interest).toDouble()



            // A final short row pays the remaining balance plus its interest instead of the full
            // EMI.
            if (remainingBalance < emi) {
                emiDetails.totalEmi = String.format(Locale.US, "%.2f", (remainingBalance + interest)).toDouble()
                emiDetails.principalAmt = String.format(Locale.US, "%.2f", remainingBalance).toDouble()
            } else {
                emiDetails.totalEmi = String.format(Locale.US, "%.2f", emi).toDouble()
                emiDetails.principalAmt = String.format(Locale.US, "%.2f", (emi - interest)).toDouble()
            }


            // The balance falls by EMI minus interest even on the final row. Any result of 1 or
            // less is set to 0, so leftover cents do not add an extra row. Example: 1000 − (88.85
            // − 10) = 921.15.
            remainingBalance -= (emi - interest)
            if (remainingBalance <= 1) remainingBalance=0.0f
            emiDetails.endBal = String.format(Locale.US, "%.2f", remainingBalance).toDouble()



            // One Time matches no case, so its date stays the same; its one payment of principal
            // times (1 + r) clears the balance in a single row.
            when (recoveryType) {
                "Daily" -> currentDate = addPeriod(currentDate, "day", 1)
                "Weekly" -> currentDate = addPeriod(currentDate, "day", 7)
                "Half Monthly" -> currentDate = addPeriod(currentDate, "day", 15)
                "Monthly" -> currentDate = addPeriod(currentDate, "month", 1)
                "Quarterly" -> currentDate = addPeriod(currentDate, "month", 3)
                "Half Yearly" -> currentDate = addPeriod(currentDate, "month", 6)
                "Yearly" -> currentDate = addPeriod(currentDate, "year", 1)
            }

            emiList.add(emiDetails)
            emiSummary += "${emiDetails.emiId}\t${emiDetails.dueDate}\t${emiDetails.startBal}\t${emiDetails.interestAmt}\t${emiDetails.principalAmt}\t${emiDetails.totalEmi}\t${emiDetails.endBal}\n"

            index++
        }

        // The end date is the last row's due date, left unchanged when no row was built.
        if (emiList.isNotEmpty()) {
            loanDetails.emiEndDate = emiList[emiList.size - 1].dueDate
        }
    }

    /**
     * Blocks saving once the trial quota is used up and offers plans instead. Otherwise it
     * attaches the schedule and a disbursement transaction, dispatches the saves and closes.
     */
    private fun saveLoan() {
        if (!hasQuotaLeft()) {
            Snackbar.make(rootView, getString(R.string.quota_exausted), Snackbar.LENGTH_LONG)
                .setAction("Buy Now") { showBillingSheet() }
                .show()
        } else {
            // Records the disbursed principal as a Loan transaction dated today. Its id is that
            // date plus epoch seconds.
            val transaction = TransactionDetails().apply {
                transId = AppUtils.convertDateFormat(AppUtils.getCurrentTimestamp()) + "_" + (System.currentTimeMillis() / 1000)
                borrowerNm = borrowerDetails.borrowerName
                borrowerId = borrowerDetails.borrowerID
                borrowerImage = borrowerDetails.borrowerImage
                loanId = loanDetails.loanId
                transAmt = loanDetails.loanAmount
                transDt = AppUtils.convertDateFormat(AppUtils.getCurrentTimestamp())
                comment = loanDetails.loanComment
                transType = "Loan"
            }

            // emiList must already have been set by a calculation; this appends the calculated
            // rows to the loan's own list.
            loanDetails.emiList.addAll(emiList)
            loanDetails.transList.add(transaction)

            // The new totals are the observed totals plus this loan's principal, interest and
            // repayment.
            val newLoanCount = loanCount + 1
            val newLoanTotal = loanTotal + loanDetails.loanAmount!!
            val newInterestTotal = interestTotal + loanDetails.loanInterestAmt!!
            val newRecoveryTotal = recoveryTotal + loanDetails.recoveryAmt!!

            // Saves the loan, then the borrower's totals, then the user's totals, and only then
            // closes the dialog.
            borrowerViewModel.addLoan(loanDetails)
            borrowerViewModel.updateBorrowerLoanTotals(borrowerDetails, loanDetails)
            borrowerViewModel.updateLoanAdded(newLoanCount, newLoanTotal, newInterestTotal, newRecoveryTotal)
            dismiss()
        }
    }

    // Trial subscriptions may hold at most 10 loans
    private fun hasQuotaLeft(): Boolean {
        // Since && binds tighter than ||, any state other than Trial, including null before data
        // arrives, always passes. A Trial user passes only with fewer than 10 loans.
        return subsState == "Trial" && loanCount < 10 || subsState != "Trial"
    }

    /**
     * Shifts a date text in dd-MMM-yyyy form, using the default locale, by days, months or years.
     * Parsing throws if the text does not match, and an unknown field yields an empty string.
     * Calendar clamps month ends, and because each due date is built from the previous one, a
     * clamped day carries into later dates.
     */
    private fun addPeriod(dateText: String, field: String, value: Int): String {
        val inputFormat = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())
        val date = inputFormat.parse(dateText)!!
        val calendar = Calendar.getInstance().apply { time = date }
        when (field) {
            "day" -> calendar.add(Calendar.DAY_OF_MONTH, value)
            "month" -> calendar.add(Calendar.MONTH, value)
            "year" -> calendar.add(Calendar.YEAR, value)
            else -> return ""
        }
        return inputFormat.format(calendar.time)
    }

    private fun subtract(a: Float, b: Float): Float {
        return a - b
    }

    /**
     * Shows a Material date picker on the activity's fragment manager. Confirming writes the
     * formatted date into the given field, and cancelling does nothing.
     */
    private fun showDatePicker(textInput: EditText) {
        val picker = MaterialDatePicker.Builder.datePicker().build()
        picker.show(requireActivity().supportFragmentManager, picker.toString())
        picker.addOnNegativeButtonClickListener(NoOpClickListener)
        picker.addOnPositiveButtonClickListener(DatePickerCallback(textInput, picker))
    }

    /**
     * Uses a forced toggle rather than showing for a particular view.
     */
    private fun showKeyboard(view: View) {
        val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    /**
     * Opens the plans sheet offered by the quota Snackbar action.
     */
    private fun showBillingSheet() {
        PremiumPlansSheet().show(fragmentManager, "BillingBS")
    }

    /**
     * Climbs baseContext links until it reaches an AppCompatActivity, and returns null when the
     * chain ends without one.
     */
    private fun Context.findActivity(): AppCompatActivity? {
        var ctx = this
        while (ctx is ContextWrapper) {
            if (ctx is AppCompatActivity) return ctx
            ctx = ctx.baseContext
        }
        return null
    }

    private fun multiply(a: Float, b: Float): Float {
        return a * b
    }

    private fun divide(a: Float, b: Float): Float {
        return a / b
    }

    /**
     * In the zero-rate case the numerator is just the principal; together with the other two
     * helpers this gives principal divided by the count.
     */
    private fun emiNumerator(
        principal: Float, ratePerPeriod: Float, compoundFactor: Float
    ): Float {
        return if (ratePerPeriod == 0.0f) principal
        else principal * ratePerPeriod * compoundFactor
    }

    /**
     * In the zero-rate case compoundFactor already returns the count, so returning it unchanged
     * makes the division yield principal over count.
     */
    private fun rateDenominator(compoundFactor: Float, ratePerPeriod: Float): Float {
        return if (ratePerPeriod == 0.0f) compoundFactor
        else compoundFactor - 1
    }

    /**
     * Returns (1 + r)^n, or the count n itself when the rate is zero, so that the two helpers
     * above can turn the result into principal over count.
     */
    private fun compoundFactor(ratePerPeriod: Float, totalEmis: Float): Float {
        return if (ratePerPeriod == 0.0f) totalEmis
        else (1 + ratePerPeriod).toDouble().pow(totalEmis.toDouble()).toFloat()
    }

    /**
     * Passes the current schedule, loan, currency code and purpose to the report screen. emiList
     * is set only by a calculation.
     */
    private fun openLoanPreview() {
        val intent = Intent(activity, LoanPreviewReport::class.java).apply {
            putParcelableArrayListExtra("EMI", emiList)
            putExtra("Loan", loanDetails)
            putExtra("cCode", currency)
            putExtra("Purpose", loanDetails.loanPurpose)
        }
        startActivity(intent)
    }

    /**
     * Empties the inputs and results and restores the defaults. Clearing tenure also fires its
     * watcher, which clears payback. loanDetails keeps its id.
     */
    private fun clearForm() {
        rootView.findViewById<TextInputLayout>(R.id.txt_loan_name).editText?.setText("")
        rootView.findViewById<TextInputLayout>(R.id.txt_loan_amt).editText?.setText("")
        rootView.findViewById<TextInputLayout>(R.id.txt_tenure).editText?.setText("")
        rootView.findViewById<TextInputLayout>(R.id.txt_interest_rate).editText?.setText("")
        rootView.findViewById<TextInputLayout>(R.id.txt_payback).editText?.setText("")
        rootView.findViewById<TextInputLayout>(R.id.txt_total_interest).editText?.setText("")
        rootView.findViewById<TextInputLayout>(R.id.txt_total_payment).editText?.setText("")
        rootView.findViewById<TextInputLayout>(R.id.txt_emi_details).editText?.setText("")
        rootView.findViewById<TextInputLayout>(R.id.txt_emi_count).editText?.setText("")
        rootView.findViewById<TextInputLayout>(R.id.txt_comment).editText?.setText("")
        rootView.findViewById<TextInputLayout>(R.id.txt_loan_name).editText?.requestFocus()

        setDefaultDates()
        setupCompoundDropdown()
        hideResultViews()
    }

    /**
     * Converts tenure months into the number of payments for the recovery mode, rounded to two
     * decimals, so it can be fractional. For example, 12 months Weekly gives 51.9996 → 52.00,
     * Quarterly gives 4, and One Time always gives one payment.
     */
    private fun toMonthlyAmount(period: String, amount: Float): Float {
        return when (period) {
            "Daily" -> String.format(Locale.US, "%.2f", (amount * 30.4166f)).toFloat()
            "Weekly" -> String.format(Locale.US, "%.2f", (amount * 4.3333f)).toFloat()
            "Half Monthly" -> String.format(Locale.US, "%.2f", (amount * 2)).toFloat()
            "Monthly" -> String.format(Locale.US, "%.2f", (amount * 1)).toFloat()
            "Quarterly" -> String.format(Locale.US, "%.2f", (amount / 3)).toFloat()
            "Half Yearly" -> String.format(Locale.US, "%.2f", (amount / 6)).toFloat()
            "Yearly" -> String.format(Locale.US, "%.2f", (amount / 12)).toFloat()
            "One Time" -> 1.0F
            else -> String.format(Locale.US, "%.2f", amount).toFloat()
        }
    }

    /**
     * Returns the effective annual percent, rounded to six decimals. Monthly (APR) compounds
     * twelve times, for example 12 becomes 12.6825. Daily compounds 365 times, for example 12
     * becomes about 12.7475. APY is used as entered, and zero stays exactly zero.
     */
    private fun annualizeRate(rate: Float, compoundType: String): Float {
        if (rate == 0.0f) return 0.0f
        return when (compoundType) {
            "Monthly (APR)" -> String.format(Locale.US, "%.6f", (1 + (rate / 100) / 12).toDouble().pow(12.0).toFloat().minus(1).times(100)).toFloat()
            "Daily" -> String.format(Locale.US, "%.6f", (1 + (rate / 100) / 365).toDouble().pow(365.0).toFloat().minus(1).times(100)).toFloat()
            "Annually (APY)" -> String.format(Locale.US, "%.6f", rate).toFloat()
            else -> String.format(Locale.US, "%.6f", rate).toFloat()
        }
    }

    /**
     * The rate per payment, as a fraction, that compounds to the annual percent over the payments
     * in a year, e.g. 12.6825 Monthly gives 1.126825^(1/12) − 1 = 0.01. "One Time" compounds it
     * over the tenure's share of a year. Zero stays zero so the zero-rate branches apply.
     */
    private fun toPeriodRate(annualRatePercent: Float, recovery: String, tenureMonths: Float): Float {
        if (annualRatePercent == 0.0f) return 0.0f

        val r = annualRatePercent
        // The result is rounded to six decimals. For One Time over 6 months at 12.6825 the rate is
        // 1.126825^0.5 − 1 ≈ 0.0615, charged once on the principal.
        return String.format(Locale.US, "%.6f", when (recovery) {
            "One Time" -> (1 + r / 100.0).pow(tenureMonths / 12.0) - 1
            "Daily" -> (1 + r / 100.0).pow(1 / 365.0) - 1
            "Weekly" -> (1 + r / 100.0).pow(1 / 52.0) - 1
            "Half Monthly" -> (1 + r / 100.0).pow(1 / 24.0) - 1
            "Monthly" -> (1 + r / 100.0).pow(1 / 12.0) - 1
            "Quarterly" -> (1 + r / 100.0).pow(1 / 4.0) - 1
            "Half Yearly" -> (1 + r / 100.0).pow(1 / 2.0) - 1
            "Yearly" -> r / 100
            else -> r
        }).toFloat()
    }
}
