/*
 * Chat contact identified by its bare JID, together with the resources it has been seen on, its
 * groups and its nickname. Equality and hashing use only the bare JID. The object can travel
 * through a Parcel, and the write and read sides must use the same field order.
 */
package sgt.o8app.xmpp.chat;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public class Contact implements Parcelable
{
    @Override
    public boolean equals(Object obj)
    {
        if(!(obj instanceof Contact))
        {
            return false;
        }

        if(obj == this)
        {
            return true;
        }

        // Compares only the bare JID, so the same user on different resources counts as one
        // contact; hashCode matches this.
        return ((Contact) obj).getBareJid().equals(this.getBareJid());
    }

    @Override
    public String toString()
    {
        return this.bareJid != null ? this.bareJid + "/[" +this.resources + "]" : super.toString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Write order must match Contact(Parcel): weight, display name, bare JID, resource, nickname,
     * default resource, then the resources and groups lists.
     */
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(this.weight);
        out.writeString(this.displayName);
        out.writeString(this.bareJid);
        out.writeString(this.resource);
        out.writeString(this.nickname);
        out.writeString(this.defaultResource);
        out.writeStringList(this.getResources());
        out.writeStringList(this.getGroups());
    }

    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    /**
     * Field initializers run before this body, so readStringList fills the empty resources and
     * groups lists rather than null ones.
     */
    private Contact(Parcel in)
    {
        this.weight = (in.readInt());
        this.displayName = (in.readString());
        this.bareJid = (in.readString());
        this.resource = (in.readString());
        this.nickname = (in.readString());
        this.defaultResource = (in.readString());
        in.readStringList(this.resources);
        in.readStringList(this.groups);
    }

    private int weight = -1;
    private String displayName = null;
    private final String bareJid;
    private String resource = null;
    private String nickname = null;
    private String defaultResource = null;
    private List<String> resources = new ArrayList<String>();
    private final List<String> groups = new ArrayList<String>();


    public Contact(String from)
    {
        this.bareJid = StringUtils.parseBareAddress(from);
        this.weight = 100;
        this.displayName = null;
        this.resources = new ArrayList<String>();
        this.defaultResource = StringUtils.parseResource(from);
        this.resource = this.defaultResource;
        this.resources.add(this.defaultResource);
    }

    public String getNickname()
    {
        return this.nickname;
    }

    /**
     * Returns the live list, so callers that modify it change this contact.
     */
    public List<String> getGroups()
    {
        return this.groups;
    }

    public String getBareJid()
    {
        return this.bareJid;
    }

    public List<String> getResources()
    {
        return this.resources;
    }

    public void setNickname(String nicknameStr)
    {
        this.nickname = nicknameStr;
    }

    public void setResource(String resourceStr)
    {
        this.resource = resourceStr;
    }

    @Override 
    public int hashCode() { 
        return this.bareJid.hashCode(); 
    } 
}
