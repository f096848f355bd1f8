/*
 * Rebuilds a LoanDetails from a Parcel by reading values in the exact order
 * LoanDetails.writeToParcel wrote them. Strings are read directly. Each nullable number first
 * reads an Int flag, and a non-zero flag means a value follows. Each list reads a count and then
 * that many elements through the element type's CREATOR. The values are then passed to the
 * LoanDetails constructor by position.
 */
package com.aldatix.wasoolipro.data.models

import android.os.Parcel
import android.os.Parcelable

class LoanDetailsCreator : Parcelable.Creator<LoanDetails> {
    /**
     * Reads are purely positional, so one missing or extra read shifts every value after it onto
     * the wrong field.
     */
    override fun createFromParcel(parcel: Parcel): LoanDetails {
        val loanId             = parcel.readString()
        val borrowerId         = parcel.readString()
        val borrowerName       = parcel.readString()
        val borrowerPhone      = parcel.readString()
        val borrowerImage      = parcel.readString()
        val loanPurpose        = parcel.readString()
        val loanCreateDate     = parcel.readString()
        // A non-zero flag means a Double follows. A zero flag yields null here, not the 0.0
        // constructor default, so a null written on one side stays null after the round trip.
        val loanAmount         = if (parcel.readInt() != 0) {
            parcel.readDouble()
        } else {
            null
        }
        // The tenure fields use the same flag scheme but read an Int value.
        val loanTenureYear     = if (parcel.readInt() != 0) {
            parcel.readInt()
        } else {
            null
        }
        val loanTenureMonth    = if (parcel.readInt() != 0) {
            parcel.readInt()
        } else {
            null
        }
        val loanTenureDays     = if (parcel.readInt() != 0) {
            parcel.readInt()
        } else {
            null
        }

        val loanInterestPer    = if (parcel.readInt() != 0) {
            parcel.readDouble()
        } else {
            null
        }

        // readString returns null where writeString was given null.
        val interestCompound   = parcel.readString()

        val loanInterestAmt    = if (parcel.readInt() != 0) {
            parcel.readDouble()
        } else {
            null
        }
        val recoveryAmt        = if (parcel.readInt() != 0) {
            parcel.readDouble()
        } else {
            null
        }
        // These six strings are read in the same sequence they were written, from recoveryType
        // through emiEndDate.
        val recoveryType       = parcel.readString()
        val atOnceRecoveryDate = parcel.readString()
        val loanStartDate      = parcel.readString()
        val loanEndDate        = parcel.readString()
        val emiStartDate       = parcel.readString()
        val emiEndDate         = parcel.readString()
        val emiAmount          = if (parcel.readInt() != 0) {
            parcel.readDouble()
        } else {
            null
        }

        // recoveredAmt, pendingAmt and badDebtAmt are read in this order, matching the write side
        // after emiAmount.
        val recoveredAmt = if (parcel.readInt() != 0) {
            parcel.readDouble()
        } else {
            null
        }

        val pendingAmt = if (parcel.readInt() != 0) {
            parcel.readDouble()
        } else {
            null
        }

        val badDebtAmt = if (parcel.readInt() != 0) {
            parcel.readDouble()
        } else {
            null
        }

        val loanComment           = parcel.readString()
        val loanStatus            = parcel.readString()
        val nextEmiDate           = parcel.readString()
        val nextEmiAmount         = if (parcel.readInt() !=0) {
            parcel.readDouble()
        } else {
            null
        }


        // The count sizes the ArrayList up front. A count of 0 gives an empty list with no element
        // reads. A negative count makes the ArrayList constructor throw IllegalArgumentException.
        val emiCount = parcel.readInt()
        val emiList = ArrayList<EmiDetails>(emiCount)
        repeat(emiCount)
        {
            // Each element's creator consumes exactly that element's data, leaving the parcel
            // positioned at the next element or at the transaction count.
            emiList.add(EmiDetails.CREATOR.createFromParcel(parcel))
        }


        // The transaction list is read after the EMI list, matching the write order.
        val transCount = parcel.readInt()
        val transList = ArrayList<TransactionDetails>(transCount)
        repeat(transCount)
        {
            transList.add(TransactionDetails.CREATOR.createFromParcel(parcel))
        }

        // Arguments are positional and must follow the constructor's parameter order. Swapping two
        // neighbours of the same type, such as loanStartDate and loanEndDate, would still compile
        // but would store each date in the other field.
        return LoanDetails(loanId,
            borrowerId,
            borrowerName,
            borrowerPhone,
            borrowerImage,
            loanPurpose,
            loanCreateDate,
            loanAmount,
            loanTenureYear,
            loanTenureMonth,
            loanTenureDays,
            loanInterestPer,
            interestCompound,
            loanInterestAmt,
            recoveryAmt,
            recoveryType,
            atOnceRecoveryDate,
            loanStartDate,
            loanEndDate,
            emiStartDate,
            emiEndDate,
            emiAmount,
            recoveredAmt,
            pendingAmt,
            badDebtAmt,
            loanComment,
            loanStatus,
            nextEmiDate,
            nextEmiAmount,
            emiList,
            transList)
    }

    /**
     * Supplies a typed array for reading arrays of LoanDetails. Every slot starts as null until it
     * is filled.
     */
    override fun newArray(size: Int): Array<LoanDetails?> {
        return arrayOfNulls(size)
    }
}
