/*
 * A person's health archive. Identity, contact, blood type, schooling, job, payment and family
 * illness histories are all strings. The four history lists are nullable, so readers must handle a
 * missing list as well as an empty one.
 */
package com.fenrarex.jjyl.entity.medicalcare

data class PersonalHealthInfoEntity(
    val headImage: String,
    val userName: String,
    val phone: String,
    val weight: String,
    val height: String,
    val age: String,
    val sex: String,
    val number: String,
    val idCard: String,
    val contactName: String,
    val contactPhone: String,
    val liveStateString: String,
    val bloodTypeString: String,
    val rHBloodTypeString: String,
    val residentTypeString: String,
    val educationLevelString: String,
    val nationalityString: String,
    val professionString: String,
    val paymentMethodString: String,
    val allergyDrugString: String,
    val exposureHistoryString: String,
    val geneticHistoryString: String,
    val disabilityString: String,
    val fatherIllnessHistory: String,
    val motherIllnessHistory: String,
    val childIllnessHistory: String,
    val broOrSisIllnessHistory: String,
    val othersString: String,
    val diseaseList: List<Disease>?,
    val surgeryList: List<Surgery>?,
    val traumaList: List<Trauma>?,
    val bloodTransfusionList: List<BloodTransfusion>?
) {
    /**
     * Each history list wraps its entries in a class with one string: Disease, Surgery, Trauma and
     * BloodTransfusion.
     */
    data class Disease(val diseaseString: String)

    data class Surgery(val surgeryString: String)

    data class Trauma(val traumaString: String)

    data class BloodTransfusion(val bloodTransfusionString: String)
}
