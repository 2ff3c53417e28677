package com.fenrarex.jjyl.entity

class MyInviteCodeEntity
