package com.aldatix.wasoolipro.borrower

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.deepakkumardk.kontactpickerlib.model.KontactPickerItem
import com.deepakkumardk.kontactpickerlib.model.MyContacts
import com.aldatix.wasoolipro.R
import com.aldatix.wasoolipro.adapter.BorrowerAdapter
import com.aldatix.wasoolipro.data.models.BorrowerDetails
import com.aldatix.wasoolipro.data.models.UserDetails
import com.aldatix.wasoolipro.loan.AddLoanDialog
import com.aldatix.wasoolipro.subscription.PremiumPlansSheet
import com.aldatix.wasoolipro.utils.AppUtils
import com.aldatix.wasoolipro.viewmodel.LoanViewModel

// Borrower List fragment for administering Borrowers in the app
class BorrowerListFragment:Fragment()
{
    private lateinit var rootView: View
    private lateinit var manager: FragmentManager
    lateinit var recyclerView:RecyclerView
    //view model for borrowers
    private lateinit var borrowerViewModel:LoanViewModel
    /**
     * This is the last full list from the view model. Duplicate checks and the quota count are
     * taken from it.
     */
    private var borrowers:ArrayList<BorrowerDetails> = ArrayList()
    //adapter for borrower recyclerView
    private lateinit var adapter:BorrowerAdapter
    //contacts from picker
    private lateinit var contactListArr:ArrayList<MyContacts>
    /**
     * Stays null until the first user details emission.
     */
    private var currencySymbol:String? = null
    private var subsState:String? = null
    /**
     * This becomes null only if it was already null when incremented. After that it stays null and
     * is sent to the view model as null.
     */
    private var borrowerCount:Int? = 0
    private var countryCode:String?=null
    //borrower list for displaying in searchViews etc
    val displayedBorrowers:ArrayList<BorrowerDetails> = ArrayList()


    // opens a dialog to add a new borrower
    private fun showBorrowerAddSheet()
    {
        //add new borrower dialog
        val addBorrowerSheet = AddBorrowerDialog().apply{
            arguments = Bundle().apply{
                // These keys must match the ones AddBorrowerDialog reads from its arguments.
                putParcelableArrayList("BRLIST",borrowers)
                putString("CN",countryCode)
                putString("cCode",currencySymbol)
            }
        }
        // The tag identifies this sheet in the activity's fragment manager.
        addBorrowerSheet.show(manager,"BorrowerAdd")
    }

    //this sets up the recyclerView with Adapter
    private fun setupAdapter(borrowerList:ArrayList<BorrowerDetails>){
        //instantiate adapter
        adapter = BorrowerAdapter(borrowerList ,currencySymbol!!){ showBorrowerDetailsSheet(it.borrowerID) }
        recyclerView.adapter = adapter
    }

    //add contacts to user*s data
    private fun addContactBorrowers(contacts:ArrayList<MyContacts>){
        //for each of the selected contacts
        for(contact in contacts){
            //if within the borrower quota
            if(canAddBorrower()){
                //new borrower
                val borrower = BorrowerDetails()
                // The quota is checked for each contact. The first contact over quota stops the
                // loop, and every later contact in the selection is dropped.
                borrower.borrowerName = contact.contactName
                borrower.borrowerContactNo = contact.contactNumber!!
                // The ID is set to the same value as borrowerContactNo, so the duplicate check
                // below matches contacts on that value.
                borrower.borrowerID = contact.contactNumber
                borrower.borrowerCountryCode = countryCode
                borrower.createdOn = AppUtils.getCurrentTimestamp()
                //find a match by contact no
                val idMatch = borrowers.find { it.borrowerID == contact.contactNumber}
                //if received contact no is not in list
                if(idMatch==null){
                    //save the borrower
                    borrowerViewModel.addBorrower(borrower)
                    //increase borrower count
                    borrowerCount = if(borrowerCount!=null) borrowerCount!!+1 else null
                    // The updated count is pushed after each save, so the next canAddBorrower call
                    // in this loop sees the new total.
                    borrowerViewModel.updateBorrowerCount(borrowerCount)
                    //single borrower added, offer to add a loan
                    if(contacts.size==1){
                        // The add-loan offer only appears when exactly one contact was picked.
                        // borrowerName must be non-null here or the `!!` throws.
                        Snackbar.make(rootView,"Borrower ${AppUtils.getFirstName(borrower.borrowerName!!)} Added. Add Loan?",Snackbar.LENGTH_LONG).apply {
                            setAction("Add Loan") {
                                val addLoanSheet = AddLoanDialog().apply {
                                    arguments = Bundle().apply {
                                        this.putParcelable("BORROWER", borrower)
                                        this.putString("cCode", currencySymbol)
                                    }
                                }
                                //show bottom sheet
                                addLoanSheet.show(manager, "Add Loan")
                            }
                        }.show()
                    }
                }
                else
                    //show message for existing borrower
                    showToast("Borrower ${contact.contactName} already exists !!!")
            }
            else break
        }
    }


    /**
     * The request code 3001 must match the check in onActivityResult, or the picked contacts are
     * ignored.
     */
    private fun launchContactPicker()
    {
        //kontact picker settings
        com.deepakkumardk.kontactpickerlib.KontactPicker()
            .startPickerForResult(this,KontactPickerItem().apply {
                this.setDebugMode(false)
                this.setIncludePhotoUri(true)
                this.setImageMode(com.deepakkumardk.kontactpickerlib.model.ImageMode.UserImageMode.INSTANCE)
                this.setThemeResId(R.style.CustomTheme)
                this.setSelectionTickView(com.deepakkumardk.kontactpickerlib.model.SelectionTickView.SmallView.INSTANCE)
            }, 3001)
    }

    //show brief details of borrower using a BS
    private fun showBorrowerDetailsSheet(brID:String?){
        val brDetailsSheet = BorrowerDetailsFragment().apply{
            arguments = Bundle().apply{
                // These keys must match the ones BorrowerDetailsFragment reads from its arguments.
                this.putString("BR_ID",brID)
                this.putString("cCode",currencySymbol)
            }
        }
        brDetailsSheet.show(manager,"BorrowerDetails")
    }

    // open billing sheet
    private fun showBillingSheet()
    {
        val showBsheet: DialogFragment = PremiumPlansSheet()
        showBsheet.show(manager, "BillingBS")
    }

    //read contact picker result after addition is done
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        //if request code is 3001
        if (resultCode == Activity.RESULT_OK && requestCode == 3001)
        {
            //selected contacts
            contactListArr = com.deepakkumardk.kontactpickerlib.KontactPicker.getSelectedKontacts(data)!!
            //add contact borrower
            if(contactListArr.isEmpty())
                // The picker can return OK with nothing selected, so the empty case only shows a
                // hint.
                showToast("Select Borrowers to add")
            else
                addContactBorrowers(contactListArr)
        }
    }

    private fun setEmptyListCTAOptionButton()
    {
        rootView.findViewById<MaterialButton>(R.id.addBorrowerSheet).setOnClickListener {
            //set a popup to provide the add options
            PopupMenu(requireContext(), rootView.findViewById<MaterialButton>(R.id.addBorrowerSheet)).apply{
                this.menuInflater.inflate(R.menu.br_empty_frag_menu, this.menu)
                this.setOnMenuItemClickListener(object :PopupMenu.OnMenuItemClickListener{
                    override fun onMenuItemClick(item: MenuItem?): Boolean {
                        when (item?.itemId) {
                            //Add Borrower (Contact)
                            R.id.add_borrower_contact -> {
                                //if within quota
                                if(canAddBorrower())
                                    //proceed
                                    launchContactPicker()
                            }
                            //Add Borrower (Own)
                            //get details from dialog
                            R.id.add_borrower_own -> {
                                //if within quota
                                if(canAddBorrower())
                                    //proceed
                                    showBorrowerAddSheet()
                            }
                        }
                        // Returning true marks the item as handled, so the popup closes and the
                        // event goes no further.
                        return true
                    }

                })
                this.show()
            }
        }
    }

    private fun showToast(msg:String)
    {
        //make a toast message
        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show()
    }

    //unwrap the context until the hosting activity is found
    private fun findActivity(context: Context):AppCompatActivity?
    {
        // Recurses through baseContext until it reaches an AppCompatActivity or a context that is
        // not a wrapper.
        when (context) {
            is AppCompatActivity -> {
                return context
            }
            is ContextWrapper -> {
                return findActivity(context.baseContext)
            }
            else -> return null
        }
    }

    //if within quota
    private fun canAddBorrower():Boolean{
        //if trial quota
        if(subsState=="Trial"&&borrowerCount!!<=5)
            //proceed
            return true
        //if within paid quota
        if(subsState!="Trial")
            //proceed
            return true
        //show snack bar with CTA to upgrade
        Snackbar.make(rootView,getString(R.string.quota_exausted),Snackbar.LENGTH_LONG).apply {
            // The Buy Now action opens the plans sheet. The add is still refused for this attempt.
            setAction("Buy Now", object:View.OnClickListener{
                override fun onClick(p0: View?) {
                    //billing sheet
                    showBillingSheet()

                }
            })
        }.show()
        // The trial check runs before the add, so a count of 5 still passes. A trial account can
        // therefore reach 6 borrowers. Any state other than "Trial", including null, always
        // passes. In the trial state borrowerCount must be non-null, or the `!!` throws.
        return false
    }

    //menu item click behavior
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        //according to menu item ids
        when(item.itemId){
            //Add Borrower (Contact)
            R.id.add_borrower_contact -> {
                //if within quota
                if(canAddBorrower())
                    //proceed
                    launchContactPicker()
            }
            //Add Borrower (Own)
            //get details from dialog
            R.id.add_borrower_own -> {
                //if within quota
                if(canAddBorrower())
                    //proceed
                    showBorrowerAddSheet()
            }
        }
        // The quota check has already run, and the super call returns false for these items.
        return super.onOptionsItemSelected(item)
    }

    /**
     * This is set before super.onCreate so the fragment takes part in the options menu from the
     * start.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        //set to true to tell Android that this fragment has it's own menu
        setHasOptionsMenu(true)
        super.onCreate(savedInstanceState)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        //create the contract view
        rootView = inflater.inflate(R.layout.fragment_borrowers, container, false)
        // Walks ContextWrapper layers up to the hosting AppCompatActivity. The `!!` throws if no
        // such activity is found, so the dialogs below always go through the activity's fragment
        // manager.
        manager = findActivity(rootView.context)?.supportFragmentManager!!
        //instantiate the View Model
        borrowerViewModel = ViewModelProvider(this).get(LoanViewModel::class.java)

        recyclerView = rootView.findViewById(R.id.recycler_borrower_list)
        // Vertical and not reversed, so the first borrower is drawn at the top.
        recyclerView.layoutManager = LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false)
        return rootView
    }

    //called when view has been created
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //get user details to get currency*
        borrowerViewModel.userDetails.observe(viewLifecycleOwner,object: Observer<UserDetails?>
        {
            // The adapter is rebuilt only when the currency symbol changes, so rows are redrawn
            // with the new symbol. subsState is refreshed on every emission.
            override fun onChanged(uDetails: UserDetails?)
            {
                //update cSymbol
                uDetails?.let { userDetails ->
                    if(currencySymbol!=userDetails.currencySymbol)
                    {
                        currencySymbol = userDetails.currencySymbol
                        countryCode= userDetails.countryNmCode
                        //clear list
                        displayedBorrowers.clear()
                        // The list is copied from the borrowers last received, not fetched again.
                        displayedBorrowers.addAll(borrowers)
                        setupAdapter(displayedBorrowers)
                    }
                    //set sub state
                    subsState = userDetails.subsState
                }
            }
        })

        //get borrower list
        borrowerViewModel.borrowers.observe(viewLifecycleOwner, object:Observer<ArrayList<BorrowerDetails>?>
        {
            override fun onChanged(borrowerDetails: ArrayList<BorrowerDetails>?) {
                borrowerDetails?.let{ borrowersList ->
                //if the borrowers list is not empty
                if(borrowersList.isEmpty().not())
                {
                    //show recycler view
                    requireView().findViewById<RecyclerView>(R.id.recycler_borrower_list).visibility= View.VISIBLE
                    //hide empty borrowers view
                    requireView().findViewById<LinearLayout>(R.id.empty_br_cluster).visibility= View.GONE
                    //add values to list
                    borrowers.clear()
                    // The contents are copied into the fragment's own list, so later edits to
                    // borrowersList don't change the duplicate check or the count.
                    borrowers.addAll(borrowersList)
                    //update borrower count quota
                    borrowerCount = borrowers.size
                    // setupAdapter needs currencySymbol to be set by the user details observer
                    // first. The `!!` in setupAdapter throws while it is still null.
                    setupAdapter(borrowersList)
                }
                else{
                    // No borrowers are left to match a new one against
                    borrowers.clear()
                    //show empty borrower view
                    requireView().findViewById<LinearLayout>(R.id.empty_br_cluster).visibility= View.VISIBLE
                    //hide recycler view
                    requireView().findViewById<RecyclerView>(R.id.recycler_borrower_list).visibility= View.GONE
                    }
                }
            }
        })

        //set empty list button
        setEmptyListCTAOptionButton()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.br_frag_menu,menu)
        val searchItem = menu.findItem(R.id.main_search)
        //set listener for searchView
        val searchView = searchItem.actionView as SearchView
        //hide date filter for now
        menu.findItem(R.id.filter_date).isVisible = false

        //set search text properties
        val searchText = searchView.findViewById<EditText>(R.id.search_src_text)
        searchText.setTextColor(Color.WHITE)
        searchText.setHintTextColor(Color.LTGRAY)
        // The count in the hint is taken once, when the menu is created. It does not follow later
        // list changes.
        searchText.hint = "Search Borrowers (${borrowers.size})"
         searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener
        {
            // Submitting is not handled here, because filtering already happens on each text
            // change.
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }
            override fun onQueryTextChange(newText: String?): Boolean
            {
                //filter the recyclerView with this text
                adapter.filter.filter(newText)
                // Returning false leaves the SearchView's default handling in place after
                // filtering.
                return false
            }
        })
        super.onCreateOptionsMenu(menu, inflater)
    }
}
