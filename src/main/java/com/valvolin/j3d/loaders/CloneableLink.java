/*
 * A Java 3D Link whose clones all point to one shared copy of the original SharedGroup. The link
 * to that copy is kept as SharedUserData in the source group's user data.
 */
package com.valvolin.j3d.loaders;

import javax.media.j3d.Link;
import javax.media.j3d.Node;
import javax.media.j3d.SharedGroup;

class CloneableLink extends Link {
	CloneableLink() {
		super();
	}
	
	CloneableLink(SharedGroup sgin) {
		super(sgin);
	}
	
    /**
     * The first clone deep-copies the group with cloneTree and records the copy. Later clones find
     * it in the user data and reuse it.
     */
    public Node cloneNode(boolean forceDuplicate) {
    	CloneableLink ClonedLink = new CloneableLink();
        ClonedLink.duplicateNode(this, forceDuplicate);
        
        SharedGroup SourceGroup = ClonedLink.getSharedGroup();
        SharedUserData SourceUserData = (SharedUserData)SourceGroup.getUserData();
        SharedGroup TargetCopyGroup;
        
        // The shared group is copied only once; later clones reuse the copy
        if (SourceUserData == null) {
            TargetCopyGroup = (SharedGroup) SourceGroup.cloneTree(true);
            SourceUserData = new SharedUserData(SourceGroup, TargetCopyGroup);
            SourceGroup.setUserData(SourceUserData);
        } else TargetCopyGroup = SourceUserData.target;            
        
        ClonedLink.setSharedGroup(TargetCopyGroup);            
        return ClonedLink;
    }
}
