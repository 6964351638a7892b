/*
 * Extends UserBaseResource with one mutable password string, empty by default.
 */
package layout.ae.goods.base

open class EncryptUserBaseResource : UserBaseResource(){
    //解密用的密码
    var decodePwd = ""
}
