/*
 * Keeps a bounded, case-insensitively keyed cache of Java 3D branch groups, shapes, textures and
 * byte buffers, each wrapped in a DataContainer held in a Vector whose slots 0..DataPosCtr-1 are
 * what every lookup searches. Store methods ignore an identifier already present under any kind,
 * and when DataPosCtr reaches MAX_DATA_SETS they cut the Vector back to its first quarter,
 * stripping dropped scene nodes through the static removeData. In MODE_FIFO new entries are
 * inserted at index 0; in MODE_MOSTUSED they are written at index DataPosCtr and each hit swaps
 * one slot toward the front, so often used entries tend to sit in the kept quarter. Shape and
 * branch lookups hand out the stored object and keep a fresh clone in its place.
 */
package com.valvolin.j3d.loaders;

import com.valvolin.j3d.XBranchGroup;

import java.util.Enumeration;
import java.util.Vector;

import javax.media.j3d.Background;
import javax.media.j3d.Behavior;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.CapabilityNotSetException;
import javax.media.j3d.Fog;
import javax.media.j3d.Group;
import javax.media.j3d.Light;
import javax.media.j3d.Node;
import javax.media.j3d.RestrictedAccessException;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Sound;
import javax.media.j3d.Texture;

public class DataCache
{
    /**
     * Default mode: new entries are appended at index DataPosCtr and every lookup hit swaps the
     * entry one slot toward index 0.
     */
    public final static int MODE_MOSTUSED = 1;
    /**
     * New entries are inserted at index 0, pushing older ones back, and lookups leave the order
     * unchanged.
     */
    public final static int MODE_FIFO     = 2;
    /**
     * Entry count at which a store trims the cache; the constructors also pre-size the Vector to
     * this many null slots.
     */
    private int MAX_DATA_SETS   = 250;
    /**
     * A quarter of the size the cache was made with, 250 / 4 = 62 by default. A full cache keeps
     * slots 0..SHIFT_DATA_SETS-1 and drops the rest.
     */
    private int SHIFT_DATA_SETS = MAX_DATA_SETS / 4;
    /**
     * Growth step for the Vector's capacity and for the extra null slots added when a
     * MODE_MOSTUSED store reaches the end of the Vector.
     */
    private final int INCREASE_STEP   = 25;
    /**
     * Holds DataContainer objects or null; in MODE_MOSTUSED the unused slots past DataPosCtr are
     * null, so every loop over it skips null entries.
     */
    private Vector DataCacheVec = new Vector(INCREASE_STEP, INCREASE_STEP);
    /**
     * Count of stored entries and the end of the searched range; a trim resets it to
     * SHIFT_DATA_SETS.
     */
    private int    DataPosCtr = 0;
    private int    DataCacheMode = MODE_MOSTUSED;

    /**
     * Sets the trim point and pre-sizes the Vector; for example 100 makes the cache trim at 100
     * entries and keep slots 0..24.
     */
    public DataCache(int MaxCachedDataNum)
    {
        MAX_DATA_SETS = MaxCachedDataNum;
        SHIFT_DATA_SETS = MAX_DATA_SETS / 4;
        DataCacheVec.setSize(MAX_DATA_SETS);
    }

    /**
     * A mode other than MODE_FIFO or MODE_MOSTUSED stores by appending like MODE_MOSTUSED but
     * never reorders on lookups.
     */
    public DataCache(int MaxCachedDataNum, int DataCacheMode)
    {
        MAX_DATA_SETS      = MaxCachedDataNum;
        SHIFT_DATA_SETS    = MAX_DATA_SETS / 4;
        DataCacheVec.setSize(MAX_DATA_SETS);
        this.DataCacheMode = DataCacheMode;
    }

    /**
     * Uses the default trim point of 250, keeping 62 slots after a trim.
     */
    public DataCache()
    {
        DataCacheVec.setSize(MAX_DATA_SETS);
    }

    // Removes data of a DIRTY j3d structure (not live, not compiled)
    public synchronized static void removeData(final Node inNode)
    {
        boolean debug = false;

        // we only use one branch node for all data containers
        DataContainer.EmptyBranch.setUserData("com.valvolin.j3d.loaders.DataContainer.removeData()");
        if ((DataContainer.EmptyBranch.isLive()) || (DataContainer.EmptyBranch.isCompiled()))
        {
          DataContainer.EmptyBranch = new XBranchGroup();
        }
        DataContainer.EmptyBranch.setCapability(BranchGroup.ALLOW_DETACH);

        // The null check comes after the scratch branch is prepared, so a null node from an entry
        // of another kind still returns quietly.
        if (inNode == null) return;

        // Each Java 3D call has its own catch, so a missing capability bit skips only that step
        // and the teardown goes on.
        try { inNode.setUserData(null); } catch (CapabilityNotSetException e) { }

        if (inNode instanceof Group)
        {
            try {
                 // Children are torn down depth-first before this group is emptied; without
                 // ALLOW_CHILDREN_READ the exception ends the walk over children, but this node is
                 // still detached and emptied below.
                 Enumeration gEnum = ((Group)inNode).getAllChildren();
                 while (gEnum.hasMoreElements())
                 {
                   removeData((Node)gEnum.nextElement());
                 }
                } catch (CapabilityNotSetException e)
                  {
                  }

            // A BranchGroup is detached from its parent, which needs its ALLOW_DETACH bit.
            if (inNode instanceof BranchGroup)
            {
              try { ((BranchGroup)inNode).detach(); }
               catch (CapabilityNotSetException e) { }

            }
            // removeAllChildren can throw RestrictedAccessException, for example on a live group
            // holding children that are not BranchGroups, or CapabilityNotSetException; either is
            // ignored.
            try { try { ((Group)inNode).removeAllChildren(); }
                  catch (RestrictedAccessException e) { }
                } catch (CapabilityNotSetException e) { }

            // add and remove the empty branch once .. NOT for BranchGroups
            if (!(inNode instanceof BranchGroup))
              try { ((Group)inNode).addChild(DataContainer.EmptyBranch);
                    ((Group)inNode).removeChild(DataContainer.EmptyBranch);
                  }
                catch (CapabilityNotSetException e) { }
        } else {
            // Leaf nodes drop their heavy references by type: geometry, sound data, scopes and
            // influencing bounds, background geometry and image; a Behavior is only disabled, and
            // any other leaf is printed to System.err.
            if (inNode instanceof Shape3D)
            {
              try { ((Shape3D)inNode).removeAllGeometries(); }
               catch (CapabilityNotSetException e) { }
            } else if (inNode instanceof Sound) {
                      try { ((Sound)inNode).setSoundData(null); }  catch (CapabilityNotSetException e) { }
                      } else if (inNode instanceof Light) {
                                try { ((Light)inNode).removeAllScopes(); } catch (CapabilityNotSetException e) { }
                                try { ((Light)inNode).setInfluencingBoundingLeaf(null); } catch (CapabilityNotSetException e) { }
                                try { ((Light)inNode).setInfluencingBounds(null); } catch (CapabilityNotSetException e) { }
                             } else if (inNode instanceof Behavior) {
                                       try { ((Behavior)inNode).setEnable(false); } catch (CapabilityNotSetException e) { }
                                    } else if (inNode instanceof Fog) {
                                              try { ((Fog)inNode).removeAllScopes(); } catch (CapabilityNotSetException e) { }
                                              try { ((Fog)inNode).setInfluencingBoundingLeaf(null); } catch (CapabilityNotSetException e) { }
                                              try { ((Fog)inNode).setInfluencingBounds(null); } catch (CapabilityNotSetException e) { }
                                           } else if (inNode instanceof Background) {
                                                      try { ((Background)inNode).setGeometry(null); } catch (CapabilityNotSetException e) { }
                                                      try { ((Background)inNode).setImage(null); } catch (CapabilityNotSetException e) { }
                                                  } else System.err.println(inNode);
        }
    }

    public synchronized void flushAll()
    {
        // An empty cache returns early, leaving the Vector and its null slots in place.
        if (DataPosCtr == 0) return;

        try {
              // Walks slots 0..MAX_DATA_SETS-1; when the Vector is shorter, as after a trim,
              // elementAt throws ArrayIndexOutOfBoundsException and the catch below ends the walk.
              for (int i = 0; i<MAX_DATA_SETS; i++)
              {
               DataContainer RemData = ((DataContainer)DataCacheVec.elementAt(i));
               if (RemData != null)
               {
                 // Scene parts are stripped by removeData before their references are dropped;
                 // textures and byte arrays are only released.
                 if (RemData.getBranchGroup()   != null)
                 {
                                  removeData(RemData.getBranchGroup());
                  RemData.setBranchGroup(null);
                 }
                 if (RemData.getShape() != null)
                 {
                                  removeData(RemData.getShape());
                             RemData.setShape(null);
                 }
                 if (RemData.getTexture() != null) RemData.setTexture(null);
                 if (RemData.getData()                != null) RemData.setData(null);
               }
              }
             } catch (ArrayIndexOutOfBoundsException e) { } // already removed

        DataPosCtr = 0;
        // The Vector ends with size 0, so the next MODE_MOSTUSED store first grows it by
        // INCREASE_STEP null slots.
        DataCacheVec.removeAllElements();
    }

    /**
     * Removes entries whose identifier matches ignoring case; removeElementAt shifts the later
     * entries down one slot and the count drops with it.
     */
    public synchronized void removeCachedObject(String Identifier)
    {
       if (DataPosCtr == 0) return;

       for (int i = 0; i<DataPosCtr; i++)
       {
        try {
             DataContainer MyDataContainer = (DataContainer)DataCacheVec.elementAt(i);
             if (MyDataContainer == null) continue;

             if (MyDataContainer.getIdentifier().equalsIgnoreCase(Identifier))
             {
              DataCacheVec.removeElementAt(i);
              DataPosCtr--;
             }
            } catch(ArrayIndexOutOfBoundsException e) {}
       }
    }


    /**
     * Returns null when nothing is stored, when no identifier matches, or when the matching entry
     * holds no shape, as for a texture entry.
     */
    public synchronized Shape3D getShape3D(String Identifier, boolean forceGeometryCopying)
    {
        if (DataPosCtr == 0) return null;

        for (int i = 0; i<DataPosCtr; i++)
        {
         DataContainer MyDataContainer = (DataContainer)DataCacheVec.elementAt(i);

         if (MyDataContainer == null) continue;

        // the stored shape is handed out, the cache keeps a clone of it
        if (MyDataContainer.getIdentifier().equalsIgnoreCase(Identifier))
        {
         Shape3D RetShape = MyDataContainer.getShape();
         // A match without a shape returns at once, so that entry is not moved up.
         if (RetShape == null) return null;

         // With forceGeometryCopying false, cloneTree shares node components such as geometry
         // between the kept and the returned shape unless their own duplicate flag is set.
         MyDataContainer.setShape((Shape3D)RetShape.cloneTree(forceGeometryCopying));

         // move the used entry one place up
         if ((DataCacheMode == MODE_MOSTUSED) && (i>0))
         {
          // Swaps with the previous slot, reading slot i-1 before it is overwritten; a hit at
          // index 5 trades places with index 4, and four more hits bring it to index 0.
          DataCacheVec.setElementAt(DataCacheVec.get(i-1),i);
          DataCacheVec.setElementAt(MyDataContainer, i-1);
         }

         MyDataContainer = null;
         return RetShape;
        }// if
       }// for

      return null;
    }

    public synchronized byte[] getData(String Identifier)
    {
        if (DataPosCtr == 0) return null;

        // returns stored data as byte array

        for (int i=0; i<DataPosCtr; i++)
        {
         DataContainer MyDataContainer = (DataContainer)DataCacheVec.elementAt(i);

         if (MyDataContainer == null) continue;

        if (MyDataContainer.getIdentifier().equalsIgnoreCase(Identifier))
        {
         // The array itself is returned, not a copy, so changes by the caller alter the cached
         // bytes; an entry of another kind matches too, yields null and is still moved up.
         byte[] b = MyDataContainer.getData();

         // move the used entry one place up
         if ((DataCacheMode == MODE_MOSTUSED) && (i>0))
         {
          DataCacheVec.setElementAt(DataCacheVec.get(i-1),i);
          DataCacheVec.setElementAt(MyDataContainer, i-1);
         }
         return b;
        }// if
       }// for

      return null;
    }

    public synchronized boolean containsBranchGroup(String Identifier)
    {
       // Matches an entry of any kind, not only branch groups; every store method uses it to
       // ignore a second store under the same identifier, ignoring case.
       if (DataPosCtr == 0) return false;

       for (int i = 0; i<DataPosCtr; i++)
       {
        try {
             DataContainer MyDataContainer = (DataContainer)DataCacheVec.elementAt(i);
             if (MyDataContainer == null) continue;

             if (MyDataContainer.getIdentifier().equalsIgnoreCase(Identifier))
             {
              return true;
             }
            } catch(ArrayIndexOutOfBoundsException e) {}
       }// for

       return false;
    }

    public synchronized XBranchGroup getBranchGroup(String Identifier, boolean forceGeometryCopying)
    {
        if (DataPosCtr == 0) return null;

        for (int i = 0; i<DataPosCtr; i++)
        {
         try {
             DataContainer MyDataContainer = (DataContainer)DataCacheVec.elementAt(i);

             if (MyDataContainer == null) continue;

            // the stored branch is handed out, the cache keeps a clone of it
            if (MyDataContainer.getIdentifier().equalsIgnoreCase(Identifier))
            {
             XBranchGroup RetBranch = MyDataContainer.getBranchGroup();
             // A match without a branch, such as a shape or texture entry, returns null without
             // reordering.
             if (RetBranch == null) return null;

             // release old reference and store the clonetree as the new one
             MyDataContainer.setBranchGroup((XBranchGroup)RetBranch.cloneTree(forceGeometryCopying));

             // to allow the branch to be put again somewhere, it needs to be detached ...
             RetBranch.detach();

             // move the used entry one place up
             if ((DataCacheMode == MODE_MOSTUSED) && (i>0))
             {
              DataCacheVec.setElementAt(DataCacheVec.get(i-1),i);
              DataCacheVec.setElementAt(MyDataContainer, i-1);
             }

             MyDataContainer = null;

             return RetBranch;
            }// if
          } catch(ArrayIndexOutOfBoundsException e) { }
        }// for

        return null;
    }

    public synchronized void storeShape3D(Shape3D MyShape3D, String Identifier)
    {
      // Delegates with cloning on, so the caller's shape object itself is not what the cache
      // holds.
      storeShape3D(MyShape3D, Identifier, true);
    }

    public synchronized void storeShape3D(Shape3D MyShape3D, String Identifier, boolean doCloneShape)
    {
      // An identifier already cached makes the store a no-op even when the payload kind differs.
      if (containsBranchGroup(Identifier)) return;
      // With the default 250, DataPosCtr becomes 62 and removeData strips and removes every Vector
      // slot from index 62 up; the count is reset here because removeData works from the Vector
      // size.
      if (DataPosCtr >= MAX_DATA_SETS)
      {
       DataPosCtr = SHIFT_DATA_SETS;
       System.err.println("Warning: storeShape3D() DataCache full, removing data!");
       removeData();
      }

      Shape3D CopyShape3D;
      // cloneTree(true) also duplicates node components, so the cached shape shares no geometry
      // with the caller's; without cloning the caller's own shape is stored and later handed out
      // by getShape3D.
      if (doCloneShape)
      {
       // clone the content
       CopyShape3D = (Shape3D)MyShape3D.cloneTree(true);
      } else CopyShape3D = MyShape3D;

      DataContainer MyDataContainer = new DataContainer(CopyShape3D,Identifier);

      if (DataCacheMode == MODE_FIFO)
      {
       // new stuff goes to top
       DataCacheVec.insertElementAt(MyDataContainer, 0);
       // The insert shifts each older entry up one slot, so the quarter kept after a trim holds
       // the newest entries.
       DataPosCtr++;
      } else
             {
              try {
                   // When the count has reached the Vector size the Vector gets INCREASE_STEP more
                   // null slots, for example from 62 after a trim to 87, before the entry is
                   // written at index DataPosCtr.
                   if (DataCacheVec.size() <= DataPosCtr) DataCacheVec.setSize(DataCacheVec.size() + INCREASE_STEP);
                   DataCacheVec.setElementAt(MyDataContainer, DataPosCtr);
                   DataPosCtr++;
                  } catch(ArrayIndexOutOfBoundsException e) { }
             } // else
    }

    public synchronized void storeData(byte[] buffer, String Identifier)
    {
      // General data cache without cloning
      if (containsBranchGroup(Identifier)) return;
      // Same trim as in the other store methods, keeping slots 0..SHIFT_DATA_SETS-1.
      if (DataPosCtr >= MAX_DATA_SETS)
      {
       DataPosCtr = SHIFT_DATA_SETS;
       System.err.println("Warning: storeData() DataCache full, removing data!");
       removeData();
      }

      // The container holds the caller's array, so changes the caller makes afterwards show in
      // later getData results.
      DataContainer MyDataContainer = new DataContainer(buffer,Identifier);

      if (DataCacheMode == MODE_FIFO)
      {
       // new stuff goes to top
       DataCacheVec.insertElementAt(MyDataContainer, 0);
       DataPosCtr++;
      } else // new stuff goes to bottom
             {
              try {
                   if (DataCacheVec.size() <= DataPosCtr) DataCacheVec.setSize(DataCacheVec.size() + INCREASE_STEP);
                   DataCacheVec.setElementAt(MyDataContainer, DataPosCtr);
                   DataPosCtr++;
                  } catch(ArrayIndexOutOfBoundsException e) { }
             }
    }

    public synchronized Texture getTexture(String Identifier, boolean forceCopying)
    {
        if (DataPosCtr == 0) return null;

        for (int i = 0; i<DataPosCtr; i++)
        {
         DataContainer MyDataContainer = (DataContainer)DataCacheVec.elementAt(i);

         if (MyDataContainer == null) continue;

         if (MyDataContainer.getIdentifier().equalsIgnoreCase(Identifier))
         {
             // move the used entry one place up
             if ((DataCacheMode == MODE_MOSTUSED) && (i>0))
             {
              // The swap happens before the texture is read, so an entry of another kind, whose
              // texture is null, is still moved up.
              DataCacheVec.setElementAt(DataCacheVec.get(i-1),i);
              DataCacheVec.setElementAt(MyDataContainer, i-1);
             }

             // Without forceCopying, or with no texture, the stored object is returned and stays
             // shared with the cache.
             if (forceCopying && MyDataContainer.getTexture() != null)
             {
              // Warning: cloneNodeComponent(true) also duplicates all included images!
              return (Texture)MyDataContainer.getTexture().cloneNodeComponent(forceCopying);
             }
             else return MyDataContainer.getTexture();
         }// if
        }// for

        return null;
    }

    public synchronized void storeBranchGroup(XBranchGroup MyBranch, String Identifier)
    {
      storeBranchGroup(MyBranch, Identifier, true);
    }

    /**
     * Trims the Vector to SHIFT_DATA_SETS slots; the caller resets DataPosCtr, and it runs only
     * inside the synchronized store methods.
     */
    private void removeData()
    {
      // walk backwards so that removing an element does not skip the next one
      for (int i = DataCacheVec.size() - 1; i >= SHIFT_DATA_SETS; i--)
      {
       // cleanup old data stuff
       if (DataCacheVec.get(i) != null) // Data Container may be null
       {
        // A null node still prepares the scratch branch and returns, so texture and byte entries
        // pass through without error.
        removeData(((DataContainer)DataCacheVec.get(i)).getBranchGroup());
        removeData(((DataContainer)DataCacheVec.get(i)).getShape());
       }

       DataCacheVec.removeElementAt(i);
      }
    }

    public synchronized void storeBranchGroup(XBranchGroup MyBranch, String Identifier, boolean doCloneShape)
    {
      if (containsBranchGroup(Identifier)) return;
      if (DataPosCtr >= MAX_DATA_SETS)
      {
       DataPosCtr = SHIFT_DATA_SETS;
       System.err.println("Warning: storeBranchGroup() DataCache full, removing data!");
       removeData();
      }// if

      XBranchGroup CopyBranch;
      // cloneTree(false) copies only the node tree and shares node components such as geometry
      // with the caller's branch unless their own duplicate flag is set.
      if (doCloneShape)
      {
       // clone the content
       CopyBranch = (XBranchGroup)MyBranch.cloneTree(false);

       // detach the copy
       CopyBranch.detach();
      } else CopyBranch = MyBranch;

      // Without cloning the caller's branch is stored as is, and getBranchGroup later detaches and
      // returns that same object.
      DataContainer MyDataContainer = new DataContainer(CopyBranch,Identifier);
      CopyBranch = null;

      if (DataCacheMode == MODE_FIFO)
      {
       // new stuff goes to top
       DataCacheVec.insertElementAt(MyDataContainer, 0);
       DataPosCtr++;
      } else // new stuff goes to bottom
             {
              try {
                  if (DataCacheVec.size() <= DataPosCtr) DataCacheVec.setSize(DataCacheVec.size() + INCREASE_STEP);
                  DataCacheVec.setElementAt(MyDataContainer, DataPosCtr);
                  DataPosCtr++;
                  } catch(ArrayIndexOutOfBoundsException e) { }
             }
    }

    public synchronized void storeTexture(Texture MyTexture, String Identifier)
    {
      if (containsBranchGroup(Identifier)) return;
      if (DataPosCtr >= MAX_DATA_SETS)
      {
       DataPosCtr = SHIFT_DATA_SETS;
       System.err.println("Warning: storeTexture() DataCache full, removing data!");
       removeData();
      }

      // The texture is kept as given; getTexture copies it only when called with forceCopying.
      DataContainer MyDataContainer = new DataContainer(MyTexture,Identifier);

      if (DataCacheMode == MODE_FIFO)
      {
       // new stuff goes to top
       DataCacheVec.insertElementAt(MyDataContainer, 0);
       DataPosCtr++;
      } else // new stuff goes to bottom
             {
              try {
                   if (DataCacheVec.size() <= DataPosCtr) DataCacheVec.setSize(DataCacheVec.size() + INCREASE_STEP);
                   DataCacheVec.setElementAt(MyDataContainer, DataPosCtr);
                   DataPosCtr++;
                  } catch(ArrayIndexOutOfBoundsException e) { }
             } // else
    }
}
