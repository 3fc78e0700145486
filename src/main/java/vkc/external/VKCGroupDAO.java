/*
 * Wraps a VKCGroup entity for outside callers: the static lookups by id or name load it through
 * VKCGroupSerializer and return null on a DBException, while the getters and setters pass through
 * to the wrapped entity. The public save and delete overloads take either a session user or a
 * VKCUserDAO and lead into private overloads that check admin privileges. Save chooses between
 * update and insert by whether a group with the wrapped id can already be loaded.
 */
package vkc.external;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Set;

import javax.servlet.http.HttpSession;

import vkc.db.entities.VKCGroup;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCGroupSerializer;
import vkc.exception.DBException;
import vkc.util.VKCStringUtils;

/**
 * Bietet Zugang zur Gruppenverwaltung über die DB. Bei Fehlern in den
 * Abfragen wird null zurückgeliefert.
 */
public class VKCGroupDAO
{
    /**
     * Never null, since both constructors assign it.
     */
    private VKCGroup intGroup;

    private VKCGroupDAO(VKCGroup intGroup)
    {
        this.intGroup = intGroup;
    }

    public VKCGroupDAO()
    {
        this.intGroup = new VKCGroup();
    }

    /**
     * Statische Methode, retrieved Group von Datenbank
     * 
     * @param id
     *            GroupId
     * @return Group
     */
    public static VKCGroupDAO retrieveVKCGroupDAO(int id)
    {
        try
        {
            return new VKCGroupDAO(VKCGroupSerializer.retrieveGroup(new Integer(
                    id)));
        }
        catch (DBException e)
        {
            return null;
        }
    }

    /**
     * Statische Methode, retrieved Group von Datenbank
     * 
     * @param name
     *            Groupname, nicht null!
     * @return Group
     */
    public static VKCGroupDAO retrieveVKCGroupDAO(String name)
    {
        try
        {
            // Takes two lookups: the name is resolved to group info, and that id then loads the
            // full group.
            return new VKCGroupDAO(VKCGroupSerializer.retrieveGroup(
                    VKCGroupSerializer.retrieveGroupInfo(name).getGroupId()));
        }
        catch (DBException e)
        {
            return null;
        }
    }

    /**
     * Package-private, so other classes in vkc.external can reach the entity.
     */
    VKCGroup getIntGroup()
    {
        return this.intGroup;
    }

    @Override
    public boolean equals(Object o)
    {
        // equals and hashCode both rely on the wrapped entity, so two wrappers match exactly when
        // their entities do.
        return (o instanceof VKCGroupDAO)
                && this.intGroup.equals(((VKCGroupDAO) o).intGroup);
    }

    public boolean getAccountValid()
    {
        return this.intGroup.getAccountValid();
    }

    public boolean getAdminPrivileges()
    {
        return this.intGroup.getAdminPrivileges();
    }

    public Date getCreated()
    {
        return this.intGroup.getCreated();
    }

    public int getCreatorId()
    {
        return this.intGroup.getCreatorId();
    }

    public String getDescription()
    {
        return this.intGroup.getDescription();
    }

    public int getGroupId()
    {
        return this.intGroup.getGroupId();
    }

    public Set getGroupUserIds()
    {
        try
        {
            // Reading the member ids can raise a DBException, which yields null rather than an
            // empty set.
            return this.intGroup.getGroupUserIds();
        }
        catch (DBException e)
        {
            return null;
        }
    }

    public Date getLastChanged()
    {
        return this.intGroup.getLastChanged();
    }

    public int getLastChangerId()
    {
        return this.intGroup.getLastChangerId();
    }

    public String getName()
    {
        return this.intGroup.getName();
    }

    public Date getValidFrom()
    {
        return this.intGroup.getValidFrom();
    }

    public Date getValidUntil()
    {
        return this.intGroup.getValidUntil();
    }

    @Override
    public int hashCode()
    {
        return this.intGroup.hashCode();
    }

    public boolean isGroupValid()
    {
        return this.intGroup.isGroupValid();
    }

    public void setAccountValid(boolean b)
    {
        this.intGroup.setAccountValid(new Boolean(b));
    }

    public void setAdminPrivileges(boolean b)
    {
        this.intGroup.setAdminPrivileges(new Boolean(b));
    }

    public void setDescription(final String s)
    {
        if (s != null)
        {
            // Runs in this order: filtering, then decoding of XML entities, then encoding into
            // named entities. A null description is stored as an empty string.
            String tmp = VKCStringUtils.filterUnicodeChars(s);
            tmp = VKCStringUtils.decodeXmlEntities(tmp);
            tmp = VKCStringUtils.encodeNamedXmlEntities(tmp);
            this.intGroup.setDescription(tmp);
        }
        else
        {
            this.intGroup.setDescription("");
        }
    }

    public void setName(final String s)
    {
        if (s != null)
        {
            // The name is only filtered, not entity-encoded, and null becomes an empty string,
            // which save then rejects with GROUP_NAME_MISSED.
            this.intGroup.setName(VKCStringUtils.filterUnicodeChars(s));
        }
        else
        {
            this.intGroup.setName("");
        }
    }

    public void setValidFrom(Date d)
    {
        // d must not be null; it becomes a Timestamp with the same millisecond value.
        this.intGroup.setValidFrom(new Timestamp(d.getTime()));
    }

    public void setValidUntil(Date d)
    {
        this.intGroup.setValidUntil(new Timestamp(d.getTime()));
    }
    
    // Operationen
    public void save(HttpSession session) throws VKCExternalException
    {
        // The session attribute "bean.user" is cast straight to VKCUser, with no isAuthorized
        // check, unlike the VKCUserDAO overload.
        save((VKCUser) session.getAttribute("bean.user"));
    }
    
    public void save(VKCUserDAO user) throws VKCExternalException
    {
        // For an unauthorized user nothing is saved and no exception is thrown.
        if(user.isAuthorized()) 
            save(user.getIntUser());
    }
    
    private void save(VKCUser user) throws VKCExternalException
    {
        // Checks run in this order: missing name, then date range, then admin rights, so a
        // non-admin with an empty name gets GROUP_NAME_MISSED.
        if(intGroup.getName() == null || intGroup.getName().equals("")) 
            throw new VKCExternalException(VKCExternalException.GROUP_NAME_MISSED);
        // Ueberpruefe Range
        if(getValidFrom() != null && getValidUntil() != null && 
                getValidFrom().after(getValidUntil()))
            throw new VKCExternalException(VKCExternalException.ERROR_DATE_RANGE);
            
        // Ueberpruefe ob  User überhaupt Adminrechte besitzt        
        if(user.hasAdminPrivileges())
        {
            try
            {            
                // Nur UpdateOperation kann letzte geaenderte Daten uebernehmen
                VKCGroup group = null;
                // A null id marks a group that was never saved, so no lookup is made and the
                // insert path follows.
                if(this.intGroup.getGroupId() != null)
                    group = VKCGroupSerializer.retrieveGroup(this.intGroup.getGroupId());
                if(group != null)
                {
                    // The update path only refreshes the last-changed fields; the creation date
                    // and creator stay as loaded.
                    this.intGroup.setLastChanged(new Timestamp(System.currentTimeMillis()));
                    this.intGroup.setLastChangerId(user.getUserId());
                    VKCGroupSerializer.saveGroup(this.intGroup);
                }
                else
                {
                    // Ueberpruefe, ob Gruppenname schon vergeben wurde 
                    if(VKCGroupSerializer.isGroupExistent(VKCStringUtils.filterUnicodeChars(getName())))
                            throw new VKCExternalException(VKCExternalException.GROUP_NAME_EXIST);
                    // Setze ueberpruefende Felder
                    this.intGroup.setCreatorId(user.getUserId());                
                    // Created and lastChanged each read the clock on their own, so they can differ
                    // by a few milliseconds.
                    this.intGroup.setCreated(new Timestamp(System.currentTimeMillis()));
                    this.intGroup.setLastChanged(new Timestamp(System.currentTimeMillis()));
                    this.intGroup.setLastChangerId(user.getUserId());
                    VKCGroupSerializer.saveGroup(this.intGroup);
                }
            }        
            catch(DBException e)
            {
                // Every DBException is reported as UNKNOWN, and the original exception is not
                // passed on.
                throw new VKCExternalException(VKCExternalException.UNKNOWN);
            }
        } 
        else
        {
            throw new VKCExternalException(VKCExternalException.ADMIN_PERMISSION_FAILED);
        }           
    }
    
    public void delete(HttpSession session) throws VKCExternalException
    {
        delete((VKCUser) session.getAttribute("bean.user"));
    }
    
    public void delete(VKCUserDAO user) throws VKCExternalException
    {
        if(user.isAuthorized()) 
            delete(user.getIntUser());
    }
    
    private void delete(VKCUser user) throws VKCExternalException
    {
        // An empty name or a non-admin user makes delete return silently, whereas save throws in
        // these cases.
        if(intGroup.getName() != null && !intGroup.getName().equals("") &&  
          user.hasAdminPrivileges())
        {
            try
            {
                VKCGroupSerializer.deleteGroup(intGroup.getGroupId());
            }        
            catch(DBException e)
            {
                throw new VKCExternalException(VKCExternalException.UNKNOWN);
            }
        }    
    }
}
