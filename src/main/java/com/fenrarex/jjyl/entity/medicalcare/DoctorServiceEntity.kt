/*
 * A list type whose items each describe one team: its chief's name and title, description, URL,
 * id, name and type fields.
 */
package com.fenrarex.jjyl.entity.medicalcare

class DoctorServiceEntity : ArrayList<DoctorServiceEntity.DoctorServiceEntityItem>(){
    data class DoctorServiceEntityItem(
        val chiefName: String,
        val chiefTitle: String,
        val renewType: Any,
        val teamDes: String,
        val teamHeadUrl: String,
        val teamId: Int,
        val teamName: String,
        val type: Int
    )
}
