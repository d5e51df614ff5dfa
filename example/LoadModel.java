/*
 * Loads one model file with the loader picked by its extension, then walks the resulting scene
 * graph to count shapes and vertices and prints those counts with the load result and bounds. The
 * counters are static and shared by main and count, and are never reset. The process exits with 2
 * for bad usage or an unknown extension, 0 when loadFile reports success and 1 otherwise.
 */
import java.util.Enumeration;

import javax.media.j3d.Bounds;
import javax.media.j3d.Geometry;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Group;
import javax.media.j3d.Node;
import javax.media.j3d.Shape3D;

import com.valvolin.j3d.XBranchGroup;
import com.valvolin.j3d.loaders.COBObjects;
import com.valvolin.j3d.loaders.DXFObjects;
import com.valvolin.j3d.loaders.DataCache;
import com.valvolin.j3d.loaders.OBJObjects;
import com.valvolin.j3d.loaders.Objects;

/**
 * Example: loads the model file named on the command line with the loader for its
 * extension and prints what came back.
 */
public class LoadModel
{
	/**
	 * Totals that count adds to as it recurses; they start at zero once per run.
	 */
	private static int shapes, vertices;

	public static void main(String[] args)
	{
		if(args.length != 1) {
			System.err.println("usage: LoadModel FILE.obj|FILE.cob|FILE.dxf");
			System.exit(2);
		}
		// Lowercased only for the extension test, so "MODEL.OBJ" matches too; the unchanged
		// argument is still the path passed to loadFile.
		String name = args[0].toLowerCase();
		Objects loader;
		if(name.endsWith(".obj"))
			loader = new OBJObjects(Objects.NICEST, 1.0);
		else if(name.endsWith(".cob"))
			loader = new COBObjects(Objects.NICEST, 1.0);
		else if(name.endsWith(".dxf"))
			loader = new DXFObjects(Objects.NICEST, 1.0);
		else {
			System.err.println("no loader for " + args[0]);
			System.exit(2);
			// Never reached after System.exit, but it makes loader definitely assigned for the
			// code below.
			return;
		}
		XBranchGroup model = new XBranchGroup();
		boolean ok = loader.loadFile(args[0], model, new DataCache());
		// Runs even when loading failed, so whatever was added to model before the failure is
		// still counted.
		count(model);
		System.out.println("loaded:   " + ok);
		System.out.println("shapes:   " + shapes);
		System.out.println("vertices: " + vertices);
		Bounds bounds = model.getBounds();
		System.out.println("bounds:   " + bounds);
		System.exit(ok ? 0 : 1);
	}

	/**
	 * Adds each Shape3D to shapes and recurses into each Group's children; any other node adds
	 * nothing.
	 */
	private static void count(Node node)
	{
		if(node instanceof Shape3D) {
			shapes++;
			Enumeration geoms = ((Shape3D)node).getAllGeometries();
			while(geoms.hasMoreElements()) {
				Geometry geom = (Geometry)geoms.nextElement();
				// Geometry that is not a GeometryArray adds no vertices, so the vertex total
				// covers array geometry only.
				if(geom instanceof GeometryArray)
					vertices += ((GeometryArray)geom).getVertexCount();
			}
		} else if(node instanceof Group) {
			Enumeration children = ((Group)node).getAllChildren();
			while(children.hasMoreElements())
				count((Node)children.nextElement());
		}
	}
}
