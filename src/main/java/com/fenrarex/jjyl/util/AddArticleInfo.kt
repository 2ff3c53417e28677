/*
 * Keeps two process-wide lists of selected drugs and foods and merges a repeated addition into the
 * existing entry instead of appending. addDrugInfo matches by name when drugType is "其他" and by
 * drugId otherwise, and sums quantities. addDietInfo matches by foodId, sums weights and
 * recomputes nutrients from per-100 g values. Every caller shares the same two lists through the
 * object.
 */
package com.fenrarex.jjyl.util

import com.fenrarex.jjyl.entity.AddDietInfoEntity
import com.fenrarex.jjyl.entity.AddDrugInfoEntity

object AddArticleInfo {
    /**
     * Public mutable lists, so callers can read and change them directly.
     */
    val mDietInfo = arrayListOf<AddDietInfoEntity>()
    val mDrugInfo = arrayListOf<AddDrugInfoEntity>()
    fun addDrugInfo(drugName:String,drugId:Int?, drugNum:Float,drugSpecifications:String,drugType:String,drugUnit:String?="",id:Int?=null){
        var isAdd = true
        mDrugInfo.forEachIndexed { i, addDrugInfoEntity ->
            if (drugType == "其他"){
                if ( addDrugInfoEntity.drugName == drugName ){
                    // The stored drugNum must be non-null or !! throws. For example, stored 2.0
                    // plus incoming 1.5 gives 3.5. Name, drugId, specifications and type are kept
                    // from the stored entry, while unit and id take the incoming values.
                    val drugNum_ = drugNum + addDrugInfoEntity.drugNum!!
                    mDrugInfo[i] = AddDrugInfoEntity(
                        addDrugInfoEntity.drugName,
                        addDrugInfoEntity.drugId,
                        drugNum_,
                        addDrugInfoEntity.drugSpecifications,
                        addDrugInfoEntity.drugType,
                        drugUnit,
                        id
                    )
                    // Every matching entry is updated, not only the first, and isAdd stays false
                    // so nothing is appended.
                    isAdd = false
                }
            }else{
                if ( addDrugInfoEntity.drugId == drugId){
                    val drugNum_ = drugNum + addDrugInfoEntity.drugNum!!
                    mDrugInfo[i] = AddDrugInfoEntity(
                        addDrugInfoEntity.drugName,
                        addDrugInfoEntity.drugId,
                        drugNum_,
                        addDrugInfoEntity.drugSpecifications,
                        addDrugInfoEntity.drugType,
                        drugUnit,
                        id)
                    isAdd = false
                }
            }
        }
        if (isAdd){
            mDrugInfo.add(
                AddDrugInfoEntity(
                    drugName,
                    drugId,
                    drugNum,
                    drugSpecifications,
                    drugType,
                    drugUnit,
                    id
                )
            )
        }
    }


    fun addDietInfo(foodImage:String, foodName:String, calories:String
                    , carbohydrates:String, fat:String, foodId:Int, foodWeight:Int, protein:String){
        var isAdd = true
        // Entries are merged by foodId. The weight becomes the stored weight plus foodWeight, and
        // calories, carbohydrates, fat and protein are computed from the per-100 g values over that
        // total. Non-numeric strings throw NumberFormatException.
        mDietInfo.forEachIndexed { index, addDietInfoEntity ->
                if (addDietInfoEntity.foodId == foodId){
                    // For example, a stored weight of "100", foodWeight 50 and calories "200" give
                    // weight "150" and calories 200/100*150 = "300.0". The stored foodWeight must
                    // parse as Int, and the image and name are kept from the stored entry.
                    mDietInfo[index] = AddDietInfoEntity(
                        addDietInfoEntity.foodImage,
                        addDietInfoEntity.foodName,
                        (calories.toDouble()/100*(addDietInfoEntity.foodWeight.toInt()+foodWeight)).toString(),
                        (carbohydrates.toDouble()/100*(addDietInfoEntity.foodWeight.toInt()+foodWeight)).toString(),
                        (fat.toDouble()/100*(addDietInfoEntity.foodWeight.toInt()+foodWeight)).toString(),
                        addDietInfoEntity.foodId,
                        (addDietInfoEntity.foodWeight.toInt()+foodWeight).toString(),
                        (protein.toDouble()/100*(addDietInfoEntity.foodWeight.toInt()+foodWeight)).toString()
                    )
                    isAdd = false
                }
            }

        // A first addition scales the nutrients to foodWeight alone; for example, fat "10" with 30
        // g gives "3.0".
        if (isAdd){
            mDietInfo.add(
                AddDietInfoEntity(
                    foodImage,
                    foodName,
                    (calories.toDouble()/100*(foodWeight)).toString(),
                    (carbohydrates.toDouble()/100*(foodWeight)).toFloat().toString(),
                    (fat.toDouble()/100*(foodWeight)).toString(),
                    foodId,
                    (foodWeight).toString(),
                    (protein.toDouble()/100*(foodWeight)).toString()
                )
            )
        }

    }

}
