/*
 * Declares an empty class with no properties, parameters or behavior.
 */
package com.fenrarex.jjyl.entity

class HealthDeviceBindEntity
