package com.valvolin.j3d;

import java.util.Enumeration;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.CapabilityNotSetException;
import javax.media.j3d.Group;
import javax.media.j3d.Locale;
import javax.media.j3d.Node;
import javax.media.j3d.RestrictedAccessException;

/**
 * XBranchGroup is a BranchGroup that can change its child list while it is
 * live, by temporarily detaching itself from its parent. For this to work,
 * the ALLOW_DETACH capability bit of the XBranchGroup must be set.
 */

public class XBranchGroup extends BranchGroup
{
	/**
	 * Set on the first live addChild or by setMyParent, and kept from then on.
	 */
	private Group   myParent = null;

	/**
	 * Constructs an XBranchGroup with a first child.
	 * @param child The first child to attach to the XBranchGroup.
	 */
	public XBranchGroup(Node child)
	{
		super();
		addChild(child);
	}

	/**
	 * Constructs an XBranchGroup with the given bounds autocompute setting.
	 * @param setBoundsAutoCompute The value that the autocompute bounds attribute should be set to. (suggested:true)
	 */
	public XBranchGroup(boolean setBoundsAutoCompute)
	{
		super();
		setBoundsAutoCompute(setBoundsAutoCompute);
	}

	/**
	 * Creates an empty XBranchGroup object.
	 */
	public XBranchGroup()
	{
		super();
	}

	/**
	 * Override the addChild method. If the node is live and the child
	 * cannot be added directly, this node is detached, the child is
	 * added and the node is re-attached to its parent. This requires the
	 * ALLOW_DETACH capability bit to be set.
	 */
	@Override
	public void addChild(Node child)
	{
		try
		{
			// Java 3D throws RestrictedAccessException when this group is live or compiled and the
			// child is not a BranchGroup. Other failures propagate.
			super.addChild(child);
		}
		catch(RestrictedAccessException rae)
		{
			// The node is live, remember the parent to re-attach to, or the Locale it hangs on
			if(myParent == null)
				myParent = (Group)getParent();
			Locale locale = getLocale();

			// Requires ALLOW_DETACH on this node.
			detach();                           // take the node out of the live tree

			super.addChild(child);              // add a child, in the detached node

			// Re-added as the parent's last child, so this node's index among its siblings
			// changes.
			if(myParent != null)
				myParent.addChild(this);            // put it back under the parent
			else
				locale.addBranchGraph(this);
		}
	}

	/**
	 * Set who owns the XBranchGroup. If <CODE>addChild()</CODE> is
	 * called before a parent is set, the parent of the live node is used.
	 * 
	 * @param myParent the parent of this node in the scene graph.
	 */
	public void setMyParent(Group myParent)
	{
		this.myParent = myParent;
	}

	/**
	 * Removes all children of this node. If a parent is known, the node is
	 * detached first and re-attached to the parent afterwards.
	*/
	public void removeAllChildren()
	{
		try
		{
			// Without a known parent, children are removed in place.
			if(myParent != null) detach();
		}
		catch(CapabilityNotSetException cnse)
		{
			System.err.println("XBranchGroup.removeAllChildren(): " + getUserData());
			cnse.printStackTrace();
			throw cnse;                         // still attached: leave the children as they are
		}

		try
		{
			// remove children until none are left
			try
			{
				// Removes index 0 until the list is empty and the index exception ends the loop.
				while(true)
					removeChild(0);
			}
			catch(ArrayIndexOutOfBoundsException aiobe){}
		}
		catch(IndexOutOfBoundsException iob){}

		if(myParent != null) myParent.addChild(this);
	}

	/**
	 * Remove a certain child node from the XBranchGroup.
	 * @param child The node to be removed from the scene group.
	 */
	public void removeChild(Node child)
	{
		// Compares by identity and removes only the first match. An absent child throws
		// RuntimeException.
		int i = 0;

		for(Enumeration childenum = getAllChildren(); childenum.hasMoreElements(); )
		{
			if(childenum.nextElement() == child)
			{
				removeChild(i);
				return;
			}
			i++;
		}

		throw new RuntimeException("Child "+child+" not found in XBranchGroup "+this+"!");
	}

	/**
	 * Builds an XBranchGroup so clones keep this class. myParent is not copied and stays null.
	 */
	public Node cloneNode(boolean forceDuplicate)
	{
		XBranchGroup b = new XBranchGroup();
		b.duplicateNode(this, forceDuplicate);
		return(b);
	}
}
