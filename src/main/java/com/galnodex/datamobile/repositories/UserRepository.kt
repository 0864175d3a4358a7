/*
 * Passes login to the SOAP user API and returns its boolean result unchanged.
 */
package com.galnodex.datamobile.repositories

import com.galnodex.datamobile.data.soap.Soap
import com.galnodex.datamobile.domain.repositories.IUserRepository

class UserRepository : IUserRepository {

    override fun login(username: String) : Boolean = Soap.userApi.login(username)

}
