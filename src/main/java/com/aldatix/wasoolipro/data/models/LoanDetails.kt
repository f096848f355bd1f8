/*
 * Holds one loan's borrower details, terms, money amounts, schedule dates, status and its EMI and
 * transaction lists, and can be passed through an Android Parcel. writeToParcel writes every field
 * in one fixed order. Strings go in directly, and each nullable number is preceded by an Int
 * presence flag. Each list is written as its size followed by its elements. LoanDetailsCreator,
 * reached through CREATOR, reads them back in the same order, so any field added, removed or
 * reordered here must be changed identically in both places.
 */
package com.aldatix.wasoolipro.data.models

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * Keep stops code shrinking from removing or renaming this class and its members. The number
 * defaults of 0.0 and 0 only apply when no argument is given, so any of those fields can still
 * hold null.
 */
@Keep
data class LoanDetails(
    var loanId: String?                         = null,
    var borrowerId: String?                      = null,
    var borrowerName: String?                   = null,
    var borrowerPhone: String?                  = null,
    var borrowerImage: String?                  = null,
    var loanPurpose: String?                    = null,
    val loanCreateDate: String?                  = null,
    var loanAmount: Double?                    = 0.0,
    val loanTenureYear: Int?                            = 0,
    var loanTenureMonth: Int?                           = 0,
    val loanTenureDays: Int?                            = 0,
    var loanInterestPer: Double?               = 0.0,
    var interestCompound: String?                       = null,
    var loanInterestAmt: Double?               = 0.0,
    var recoveryAmt: Double?                   = 0.0,
    var recoveryType: String?                   = null,
    var atOnceRecoveryDate: String?              = null,
    var loanStartDate: String?                  = null,
    var loanEndDate: String?                    = null,
    var emiStartDate: String?                   = null,
    var emiEndDate: String?                     = null,
    var emiAmount: Double?                     = 0.0,

    val recoveredAmt: Double?         = 0.0,
    var pendingAmt: Double?           = 0.0,
    val badDebtAmt: Double?           = 0.0,

    var loanComment: String?           = null,
    var loanStatus: String?            = null,
    var nextEmiDate: String?           = null,
    var nextEmiAmount: Double?         = 0.0,
    var emiList: ArrayList<EmiDetails>     = arrayListOf(),
    var transList: ArrayList<TransactionDetails>  = arrayListOf(),
) : Parcelable {
    // Android finds a Parcelable's creator through a static field named CREATOR. JvmField makes
    // this a plain static field on LoanDetails rather than a getter on the companion object.
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoanDetails> = LoanDetailsCreator()
    }

    // Returns 0 to mark that the flattened contents carry no special objects such as file
    // descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Each value is written in the order LoanDetailsCreator.createFromParcel reads it, and nothing
    // in the stream marks which field a value belongs to. The flags argument is not used, and
    // nested elements are written with flags 0.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(loanId)
        parcel.writeString(borrowerId)
        parcel.writeString(borrowerName)
        parcel.writeString(borrowerPhone)
        parcel.writeString(borrowerImage)
        parcel.writeString(loanPurpose)
        parcel.writeString(loanCreateDate)
        // A nullable number is written as a flag and then its value. For example, loanAmount =
        // 2500.0 writes Int 1 then Double 2500.0, while null writes only Int 0. The reader must
        // therefore skip the value read when the flag is 0.
        if (loanAmount != null)
        {
            parcel.writeInt(1)
            parcel.writeDouble(loanAmount!!)
        }
        else
        {
            parcel.writeInt(0)
        }

        // Int fields use the same flag scheme, with writeInt for the value.
        if (loanTenureYear != null)
        {
            parcel.writeInt(1)
            parcel.writeInt(loanTenureYear!!)
        }
        else
        {
            parcel.writeInt(0)
        }

        if (loanTenureMonth != null)
        {
            parcel.writeInt(1)
            parcel.writeInt(loanTenureMonth!!)
        }
        else {
            parcel.writeInt(0)
        }

        if (loanTenureDays != null)
        {
            parcel.writeInt(1)
            parcel.writeInt(loanTenureDays!!)
        }
        else
        {
            parcel.writeInt(0)
        }

        if (loanInterestPer != null)
        {
            parcel.writeInt(1)
            parcel.writeDouble(loanInterestPer!!)
        }
        else
        {
            parcel.writeInt(0)
        }

        // No presence flag is needed here, because writeString stores a null String itself.
        parcel.writeString(interestCompound)

        if (loanInterestAmt != null)
        {
            parcel.writeInt(1)
            parcel.writeDouble(loanInterestAmt!!)
        }
        else
        {
            parcel.writeInt(0)
        }

        if (recoveryAmt != null)
        {
            parcel.writeInt(1)
            parcel.writeDouble(recoveryAmt!!)
        }
        else
        {
            parcel.writeInt(0)
        }

        parcel.writeString(recoveryType)
        parcel.writeString(atOnceRecoveryDate)

        parcel.writeString(loanStartDate)
        parcel.writeString(loanEndDate)

        parcel.writeString(emiStartDate)
        parcel.writeString(emiEndDate)

        if (emiAmount != null)
        {
            parcel.writeInt(1)
            parcel.writeDouble(emiAmount!!)
        }
        else
        {
            parcel.writeInt(0)
        }
        // recoveredAmt, pendingAmt and badDebtAmt follow emiAmount in this exact order, using the
        // same flag scheme.
        if (recoveredAmt != null)
        {
            parcel.writeInt(1)
            parcel.writeDouble(recoveredAmt!!)
        }
        else
        {
            parcel.writeInt(0)
        }
        if (pendingAmt != null)
        {
            parcel.writeInt(1)
            parcel.writeDouble(pendingAmt!!)
        }
        else
        {
            parcel.writeInt(0)
        }
        if (badDebtAmt != null)
        {
            parcel.writeInt(1)
            parcel.writeDouble(badDebtAmt!!)
        }
        else
        {
            parcel.writeInt(0)
        }

        parcel.writeString(loanComment)
        parcel.writeString(loanStatus)
        parcel.writeString(nextEmiDate)

        if (nextEmiAmount != null)
        {
            parcel.writeInt(1)
            parcel.writeDouble(nextEmiAmount!!)
        }
        else
        {
            parcel.writeInt(0)
        }

        // The count comes before the elements so the reader knows how many to read. An empty list
        // writes just 0.
        parcel.writeInt(emiList.size)

        // Each element writes its own fields. Their layout has to match what EmiDetails.CREATOR
        // reads back.
        emiList.forEach { emiDetails ->
            emiDetails.writeToParcel(parcel,0)
        }

        // The transaction list is written after the EMI list, in the same count-then-elements
        // form.
        parcel.writeInt(transList.size)

        transList.forEach { transDetails ->
            transDetails.writeToParcel(parcel,0)
        }

    }
}
