/*
 * Origin of a role, with one-to-one conversions to and from the JDBC enum by matching constant. An
 * unmatched value throws IllegalArgumentException, and a null argument throws NullPointerException
 * at the switch.
 */
package COM.elrolix.fmeserver.services.roles;

import COM.elrolix.fmeserver.dataaccess.roles.models.RoleJdbc;

public enum RoleType {
  SYSTEM, LDAP;

  public static RoleType toService(RoleJdbc.Type type){
    switch(type){
      case SYSTEM:
        return SYSTEM;
      case LDAP:
        return LDAP;
      default:
        throw new IllegalArgumentException(String.valueOf(type));
    }
  }

  public static RoleJdbc.Type toJdbc(RoleType type){
    switch(type){
      case LDAP:
        return RoleJdbc.Type.LDAP;
      case SYSTEM:
        return RoleJdbc.Type.SYSTEM;
      default:
        throw new IllegalArgumentException(String.valueOf(type));
    }
  }
}
