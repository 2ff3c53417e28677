package com.fenrarex.jjyl.entity

class DrugTakingHistoryEntity
