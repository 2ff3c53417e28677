/*
 * Declares WeChatInfoEntity as an empty class, with no properties or methods.
 */
package com.fenrarex.jjyl.entity

class WeChatInfoEntity
