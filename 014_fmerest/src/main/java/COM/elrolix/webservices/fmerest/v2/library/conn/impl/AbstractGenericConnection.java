/*
 * Wraps one final session of type T, which ConnectionFactory.dispose reads through getSession to
 * check it back into a pool.
 */
package COM.elrolix.webservices.fmerest.v2.library.conn.impl;

public abstract class AbstractGenericConnection<T>
{
    final T session;

    protected AbstractGenericConnection(final T session)
    {
        this.session = session;
    }

    protected T getSession()
    {
        return this.session;
    }

}
