// Stand-in for SecVerify's auth-page UiSettings (com.mob.secverify.datatype): the stand-in shows
// no auth page, so the builder keeps nothing.
package com.mob.secverify.datatype

class UiSettings private constructor() {
    class Builder {
        /**
         * Every auth-page setting is dropped in this stub, unlike SecVerify, which applies them to
         * its one-key login page.
         */
        fun setImmersiveTheme(b: Boolean) = this
        fun setImmersiveStatusTextColorBlack(b: Boolean) = this
        fun setNavHidden(b: Boolean) = this
        fun setCheckboxImgId(id: Int) = this
        fun setLoginBtnImgId(id: Int) = this
        fun setSwitchAccText(text: String) = this
        fun setSwitchAccColorId(id: Int) = this
        fun setAgreementColorId(id: Int) = this
        fun setSwitchAccTextBold(b: Boolean) = this
        fun setCusAgreementNameId1(name: String) = this
        fun setCusAgreementNameId2(name: String) = this
        fun setCusAgreementUrl1(url: String) = this
        fun setCusAgreementUrl2(url: String) = this
        fun setCusAgreementPageOneTitle(title: String) = this
        fun setCusAgreementPageTwoTitle(title: String) = this
        fun setBottomTranslateAnim(b: Boolean) = this
        fun build() = UiSettings()
    }
}
