package com.welratec.android.opengl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class Collision {

    public enum CollisionType {
        SPHERE,
        BOX,
        POLY
    }

    private class CollisionData {
        public Entity destinationEntity;
        public int triangle;
        public Surface surface;
        public Vector3D position;
        public Vector3D normal;
        public Vector3D slideVector;
        /**
         * The normal is normalised in place, so the caller's vector changes too.
         */
        public CollisionData(Entity destinationEntity, int triangle, Surface surface, Vector3D position,
                Vector3D normal, Vector3D slideVector) {
            this.destinationEntity = destinationEntity;
            this.triangle = triangle;
            this.surface = surface;
            this.position = position;
            this.normal = normal;
            this.normal.normalize();
            this.slideVector = slideVector;
        }
    }

    private class SubMeshCollisionData {
        public Vector3D intersectionPoint = new Vector3D();
    }
    
    enum CollisionResponse {
        NORMAL,
        STOP,
        NO_SLIDE_DOWN
    }

    // #Private Const
    private static final int MAX_ENTITIES_COLLIDABLE = 8;
    /**
     * Sets how many preallocated slots each collider holds for sub-mesh hits.
     */
    public static final int MAX_SUB_MESH_COLLISIONS = 10;
    private static final int COLLISION_RADIUS_MULTIPLIER = 12;
    /**
     * This sizes the static cell buffer that is shared by every collider and ray cast.
     */
    private static final int MAX_COLLISION_CELLS_TO_TEST = 128;
    public static final int MAX_RAYCAST_RESULTS = 10;
    public static final int MAX_RECURSION_DEPTH = 5;

    // #Private ... Members
    private CollisionType collisionType;
    private Vector3D collisionRadius;
    private float collisionLargestRadius;
    private boolean collisionCheckedThisFrame;
    private ArrayList<Entity> entitiesCollidable;
    private ArrayList<Entity> entitiesCollidableAndCollided;
    private int collisionsCount;
    private Vector3D positionBeforeCollision;
    private Vector3D positionAfterCollision;
    private Vector3D vector;
    private Vector3D slidingVector;
    private CollisionResponse collisionResponse;
    private CollisionData[] collisionData;
    private SubMeshCollisionData[] subMeshMeshCollisions;
    private int subMeshCollisionCount;

    // #Private Collision Processing Members
	private static ArrayList<Entity> collisionEntities;

	private CollisionData collisionDataMostRecentIteration;
    private boolean didCollideWithThisEntity;
    /**
     * Scratch state for one collision test lives in these static fields, shared by every Collision
     * instance. Tests must therefore run one at a time, and initCollision must run first, since
     * until then these vectors are null.
     */
    private static Vector3D eRadius, r3Velocity, r3Position, velocity, normalizedVelocity, basePoint, intersectionPoint;
    private static CollisionCell[] collisionCells = new CollisionCell[MAX_COLLISION_CELLS_TO_TEST];
    private static double nearestDistance;
    private static Plane slidingPlane;
    private static boolean foundCollision;
    private static short surfaceIndex;
    private static int triangleIndex;
    private static int collisionRecursionDepth;
    private static float veryCloseDistance;
    private static float unitScale;

    // #Static
    public static void setSubMeshCollision(SubMeshCollisionData collisionData, float nearestDistance, Vector3D intersectionPoint)
	{
		// Only the point is copied into the slot's own vector.
		collisionData.intersectionPoint.set(intersectionPoint);
	}

    /**
     * Returns only a root strictly between 0 and maxR, preferring the smaller one. For example,
     * a=1, b=-3, c=2 and maxR=1.5 give roots 1 and 2, so 1 is returned. A root of exactly 0 is
     * rejected. With a = 0 the roots become infinite or NaN and fail the range test.
     */
    private static boolean getLowestRoot(float a, float b, float c, float maxR, PFloat root)
    {
        if(root == null)
        {
            root = new PFloat();
        }

        // Check if a solution exists
        float determinant = b * b - 4.0f * a * c;
        // If determinant is negative it means no solutions.
        boolean isSolution = true;
        if (determinant < 0.0f)
        {
            isSolution = false;
        }
        else
        {
            float sqrtD = (float)Math.sqrt(determinant);
            float r1 = (-b - sqrtD) / (2.0f * a);
            float r2 = (-b + sqrtD) / (2.0f * a);
            // Sort so r1 <= r2
            if (r1 > r2)
            {
                float temp = r2;
                r2 = r1;
                r1 = temp;
            }
            //Get lowest root:
            if (r1 > 0.0f && r1 < maxR)
            {
                root.setValue(r1);
                isSolution = true;
            }
            else if (r2 > 0.0f && r2 < maxR)
            {
                root.setValue(r2);
                isSolution = true;
            }
            else
            {
                isSolution = false;
            }
        }
        return isSolution;
    }

    /**
     * This must run before any collision test. collideAndRespond calls set on these vectors, which
     * are null until then.
     */
    public static void initCollision(int unitsPerMeter)
	{
        // The cast to float prevents integer division. 100 units per metre give unitScale 1 and a
        // margin of 0.005; 1000 give 10 and 0.05; 50 give 0.5 rather than 0.
        unitScale = ((float)unitsPerMeter) / 100.0f;
        veryCloseDistance = 0.005f * unitScale;
        eRadius = new Vector3D();
        r3Velocity = new Vector3D();
        r3Position = new Vector3D();
        velocity = new Vector3D();
        normalizedVelocity = new Vector3D();
        basePoint = new Vector3D();
        intersectionPoint = new Vector3D();
	}

    // #Public Methods
    public Collision(CollisionType collisionType, Vector3D collisionRadius) {
        if ( collisionEntities == null )
		{
			collisionEntities = new ArrayList<Entity>();
		}

        this.collisionType = collisionType;
		// The radius is copied, so later changes to the argument do not affect this collider.
		this.collisionRadius = new Vector3D(collisionRadius);

        // This is the largest axis of the radius. For example, (0.5, 1, 0.25) gives 1.
        collisionLargestRadius = Math.max(collisionRadius.x, collisionRadius.y);
        collisionLargestRadius = Math.max(collisionLargestRadius, collisionRadius.z);

		collisionCheckedThisFrame = false;
		entitiesCollidable = new ArrayList<Entity>(MAX_ENTITIES_COLLIDABLE);
		entitiesCollidableAndCollided = new ArrayList<Entity>(MAX_ENTITIES_COLLIDABLE);
		collisionData = new CollisionData[Collision.MAX_ENTITIES_COLLIDABLE];
		vector = Vector3D.ZERO();
		slidingVector = Vector3D.ZERO();
		collisionResponse = CollisionResponse.NORMAL;

        subMeshMeshCollisions = new SubMeshCollisionData[Collision.MAX_SUB_MESH_COLLISIONS];
        for (int i = 0; i < subMeshMeshCollisions.length; i++) {
			subMeshMeshCollisions[i] = new SubMeshCollisionData();
		}
	}

    /**
     * The source joins the shared list only when its first target is added. Adding the same target
     * twice stores it twice, and each copy is tested.
     */
    public void addEntity(Entity sourceEntity, Entity targetEntity) {
		if(entitiesCollidable.size() == 0)
        {
			Collision.collisionEntities.add(sourceEntity);
		}
		entitiesCollidable.add(targetEntity);
	}

    /**
     * ArrayList.remove drops one occurrence. The source leaves the shared list once its last
     * target is gone.
     */
    public void removeEntity(Entity sourceEntity, Entity targetEntity)
    {
		entitiesCollidable.remove(targetEntity);
		if(entitiesCollidable.size() == 0)
        {
			Collision.collisionEntities.remove(sourceEntity);
		}
	}

    /**
     * An index at or past the count returns a default. A negative index throws. The returned
     * vector is the stored one, not a copy.
     */
    public Vector3D getPosition(int index)
    {
		return index >= collisionsCount ? Vector3D.ZERO() : collisionData[index].position;
	}

    public Vector3D getNormal(int index)
    {
		return index >= collisionsCount ? Vector3D.ZERO() : collisionData[index].normal;
	}

    public Surface getSurface(int index)
    {
		return index >= collisionsCount ? null : collisionData[index].surface;
	}

    public int getTriangle(int index)
    {
		return index >= collisionsCount ? -1 : collisionData[index].triangle;
	}

    public Vector3D getSlidingVector(int index)
    {
		return index >= collisionsCount ? Vector3D.ZERO() : collisionData[index].slideVector;
	}

    public Entity getEntity(int index)
    {
		return index >= collisionsCount ? null : collisionData[index].destinationEntity;
	}

    /**
     * The three loops must stay in this order. Every source is reset before any test, and
     * positions are written back only after all tests, so every test sees the other entities'
     * unadjusted positions.
     */
    public static void update()
    {
        // #Initialise
		for(Entity sourceEntity : collisionEntities) {
			sourceEntity.getCollision().setPositionBeforeCollision(sourceEntity.getGlobalPosition());
			sourceEntity.getCollision().reset();
			// The collision result starts at the cached position, where the entity stood before
			// this frame's move. The global minus the cached position is this frame's movement.
			sourceEntity.getCollision().setPositionAfterCollision(sourceEntity.getPositionCache());
		}

        // #Detect Collisions
		Vector3D sourcePositionNow = new Vector3D();

		// For each collision Entity
		for(Entity sourceEntity : collisionEntities) {
			sourcePositionNow.set(sourceEntity.getCollision().getPositionAfterCollision());
			// Calculate the current velocity of the source Entity
			Vector3D sourceVelocity = new Vector3D(sourceEntity.getGlobalPosition());
			sourceVelocity.subtract(sourceEntity.getPositionCache());

			// If this Entity is colliding with any Entities...
			if(sourceEntity.getCollision().getEntitiesCollidable().size() > 0)
            {
				for(Entity targetEntity : sourceEntity.getCollision().getEntitiesCollidable()) {
                    // Perform the collision test
                    sourceEntity.getCollision().collisionTest(sourceVelocity, sourcePositionNow, targetEntity);
                    // The next target is tested with the move as resolved by the previous target,
                    // measured from the same start point.
                    sourceVelocity.set(sourceEntity.getCollision().getPositionAfterCollision());
                    sourceVelocity.subtract(sourcePositionNow);
				}
			}
		}

        // #Adjust Entity Positions
		for(Entity sourceEntity : collisionEntities) {
			// If we're colliding...
			if(sourceEntity.getCollision().getCount() > 0)
            {
				sourceEntity.setGlobalPosition(sourceEntity.getCollision().getPositionAfterCollision());
				sourceEntity.setPositionCache(sourceEntity.getCollision().getPositionAfterCollision());
			}
			else
            {
				// With no hit, the cache takes the current position, so the next frame's movement
				// is measured from here.
				sourceEntity.setPositionCache(sourceEntity.getGlobalPosition());
			}

			// Compute the movement and sliding vectors
			sourceEntity.getCollision().setVectors();
		}
	}

    public CollisionType getCollisionType() {
		return collisionType;
	}

    public Vector3D getCollisionRadius() {
		return collisionRadius;
	}

    public boolean isCollisionCheckedThisFrame() {
		return collisionCheckedThisFrame;
	}

    public void setCollisionCheckedThisFrame(boolean collisionCheckedThisFrame) {
		this.collisionCheckedThisFrame = collisionCheckedThisFrame;
	}

    public ArrayList<Entity> getEntitiesCollidable() {
		return entitiesCollidable;
	}

    public ArrayList<Entity> getEntitiesCollidableAndCollided() {
		return entitiesCollidableAndCollided;
	}

    public int getCount() {
		return collisionsCount;
	}

    public Vector3D getPositionBeforeCollision() {
		return positionBeforeCollision;
	}

    /**
     * The value is copied into a vector this collider owns, created on first use.
     */
    public void setPositionBeforeCollision(Vector3D positionBeforeCollision) {
		if(this.positionBeforeCollision == null)
        {
			this.positionBeforeCollision = new Vector3D();
		}
		this.positionBeforeCollision.set(positionBeforeCollision);
	}

    public Vector3D getPositionAfterCollision() {
		return positionAfterCollision;
	}

    public void setPositionAfterCollision(Vector3D positionAfterCollision) {
		if(this.positionAfterCollision == null)
        {
			this.positionAfterCollision = new Vector3D();
		}
		this.positionAfterCollision.set(positionAfterCollision);
	}

    public Vector3D getVector() {
		return vector;
	}

    public Vector3D getSlidingVector() {
		return slidingVector;
	}

    public CollisionResponse getCollisionResponse() {
		return collisionResponse;
	}

    public void setCollisionResponse(CollisionResponse collisionResponse) {
		this.collisionResponse = collisionResponse;
	}

    // #Private Methods
    private void setVectors()
    {
		// Reset member vector
		vector.set(positionAfterCollision);
		// This is the whole movement this frame, from the global position before collision to the
		// resolved position.
		vector.subtract(positionBeforeCollision);
		// Reset member sliding vector
		slidingVector.zero();
		// Iterate through all collisions and add the adjusted vector to the sliding vector
		for(int i=0;i<collisionsCount;i++)
        {
			slidingVector.add(slidingVector(i));
		}
		// The slide vectors are stored in eSpace. Multiplying their sum by the radius converts it
		// back to world units.
		slidingVector.multiply(collisionRadius);
	}

    private boolean collisionTest(Vector3D sourceVelocity, Vector3D sourcePositionNow, Entity destEntity)
    {
		boolean collision = false;

		Vector3D destPositionNow = new Vector3D(destEntity.getGlobalPosition());

		// Calculate the current velocity of the destination entity
		Vector3D destVelocity = new Vector3D(destPositionNow);
		destVelocity.subtract(destEntity.getPositionCache());
		// Get the relative velocity
		Vector3D dv = new Vector3D(destVelocity);
		dv.subtract(sourceVelocity);
		// Get the relative position
		Vector3D dp = new Vector3D(destPositionNow);
		dp.subtract(sourcePositionNow);

		// Calculate the sum of the swept collision sphere radii
        if (collisionType == CollisionType.SPHERE && destEntity.getCollision().getCollisionType() == CollisionType.SPHERE) {
			// r sums the lengths of the radius vectors. A radius of (1,1,1) has length about
			// 1.732, so two such spheres test against about 3.46.
			float r = (float)(collisionRadius.length() + destEntity.getCollision().getCollisionRadius().length());

            // Perform a Broad collision test / sphere to sphere
            collision = collisionSphereToSphere(dv, dp, r);
        }
        else if (collisionType == CollisionType.SPHERE && destEntity.getCollision().getCollisionType() == CollisionType.POLY) {
			// The mesh's bounding sphere is a cheap first test. The per-triangle test runs only if
			// it passes; otherwise the full move is taken.
			float r = (float)(collisionRadius.length() + destEntity.getBoundingSphere().getRadius());
			boolean initialTest = collisionSphereToSphere(dv, dp, r);
            if (initialTest) {
				// Initial Test passed! So lets test again against the mesh polys.
                collision = collideAndRespond(sourceVelocity, sourcePositionNow, destEntity);
            }
            else {
				positionAfterCollision.set(sourcePositionNow);
				positionAfterCollision.add(sourceVelocity);
			}
		}
        // Pairings other than sphere-to-sphere and sphere-to-poly report no collision and leave
        // positionAfterCollision unchanged.
        if (collision) {
			entitiesCollidableAndCollided.add(destEntity);
		}
		return collision;
	}

    /**
     * This is a swept test in relative motion. For example, dp=(3,0,0), r=2 and dv=(-4,0,0) give
     * pp=5, pv=-12, vv=16 and tmin=0.75. The discriminant is 5-9=-4, so they collide.
     */
    private boolean collisionSphereToSphere(Vector3D dv, Vector3D dp, float r)
    {
		// If the relative position squared is less than the combined radii squared,
		// the initial state of the source and destination spheres are already in collision (overlapping)
		float pp = dp.x * dp.x + dp.y * dp.y + dp.z * dp.z - r * r;
		// Spheres that already overlap count as colliding whatever their motion.
		if (pp < 0.0f)
        {
			return true;
		}

        // Calculate the relative projection squared
		float pv = dp.x * dv.x + dp.y * dv.y + dp.z * dv.z;
		// If this is not negative, the spheres are heading away from each other and will never collide.
		// (Negative meaning that the direction of the relative velocity is more than 90 degrees away from the relative position)
		if (pv >= 0.0f)
        {
			return false;
		}

        // Calulate the square of the relative velocty.
		float vv = dv.x * dv.x + dv.y * dv.y + dv.z * dv.z;
		// If the closest approach lies beyond the end of the move and the spheres
		// do not overlap at the end of the move, this collision test failed.
		if (pv + vv <= 0.0f && 2.0f * pv + vv + pp >= 0.0f)
        {
			return false;
		}

        // Calculate the time value for the closest point of approach
		float tmin = -pv / vv;
		// We already know that there is a solution to the collision equation
		// The quickest way to see if there is a solution in the time range we're dealing with
		// is to sub tmin into the equation, and see if it overlaps
		float discriminant = pp + pv * tmin;
		// It it overlaps, the spheres are colliding!
		return discriminant < 0.0f;
	}

    /**
     * eSpace divides positions and velocities by the radius, so the ellipsoid becomes a unit
     * sphere. Every radius component is used as a divisor.
     */
    private boolean collideAndRespond(Vector3D vel, Vector3D position, Entity destEntity)
    {
		// Move sphere to source
		r3Position.set(position);
		// Set the radii of the ellipsoid (or sphere if x,y and z are all equal)
		eRadius.set(collisionRadius);
		// Cache R3 velocity
        r3Velocity.set(vel);
		// Obtain eSpace Velocity
        Vector3D eSpaceVelocity = r3Velocity.copy();
		eSpaceVelocity.divide(eRadius);
		velocity.set(eSpaceVelocity);
		// Obtain normalised eSpace Velocity
		normalizedVelocity.set(eSpaceVelocity);
		if(!eSpaceVelocity.isZero())
        {
			normalizedVelocity.normalize();
		}
		// Move position to eSpace
		basePoint.set(r3Position);
		basePoint.divide(eRadius);

        // Reset Recursion Variables
		Collision.collisionRecursionDepth = 0;
 		// Reset per-entity collision flag
		didCollideWithThisEntity = false;

		// Begin recursion
		Vector3D finalPosition = collideWithWorld(destEntity, basePoint, eSpaceVelocity);
		// If a collision occurred with this entity, store its data
		if(didCollideWithThisEntity && collisionsCount < MAX_ENTITIES_COLLIDABLE)
        {
			collisionData[collisionsCount++] = collisionDataMostRecentIteration;
		}

		// Convert back to R3 space
		finalPosition.multiply(eRadius);
		positionAfterCollision.set(finalPosition);

		return didCollideWithThisEntity;
	}

    /**
     * Each pass moves the eSpace sphere until it first touches a triangle, then slides along the
     * contact plane with what is left of the move. The depth check stops after passes 0 through 5,
     * so there are at most six passes per target.
     */
    private Vector3D collideWithWorld(Entity destEntity, Vector3D pos, Vector3D vel)
    {
		// Stop recursing past the maximum depth
		if (collisionRecursionDepth > MAX_RECURSION_DEPTH)
			return pos;

		// velocity and base point may have been modified by a previous iteration
		velocity.set(vel);
		// A zero velocity leaves normalizedVelocity as the previous pass set it, and the
		// front-facing test uses that direction.
		if (!vel.isZero())
        {
			normalizedVelocity.set(vel);
			normalizedVelocity.normalize();
		}
		basePoint.set(pos);

        // Check for collision (calls the collision routines)
		foundCollision = false;
		meshCollisionTest(destEntity);

        // If no collision we just move along the velocity
		Vector3D destinationPoint_ = new Vector3D(pos);
		destinationPoint_.add(vel);
		if (!foundCollision)
        {
			return destinationPoint_;
		}

        // *** A COLLISION OCCURRED ***
		// The original destination point is stored in destinationPoint_
		// The new base point is stored in newBasePoint
		Vector3D newBasePoint = new Vector3D(pos);

		// Unless already very close, move the base point up to just short of the
		// collision, and pull the intersection point back by the same margin
		if (Collision.nearestDistance >= veryCloseDistance)
        {
			Vector3D v = new Vector3D(vel);
			float length = (float)(Collision.nearestDistance - veryCloseDistance);
			if (!v.isZero())
            {
				v.normalize();
				v.multiplyScalar(length);
			}
			newBasePoint.add(v);

			if (!v.isZero())
            {
				v.normalize();
			}
			v.multiplyScalar(veryCloseDistance);
			intersectionPoint.subtract(v);
		}

		Vector3D slidePlaneOrigin = new Vector3D(Collision.intersectionPoint);
		Vector3D slidePlaneVector = new Vector3D(newBasePoint);
		slidePlaneVector.subtract(intersectionPoint);
		// Normalise slide vector
		Vector3D slidePlaneNormal = new Vector3D(slidePlaneVector);
		if(!slidePlaneNormal.isZero())
        {
			slidePlaneNormal.normalize();
		}
		// Sliding plane through the intersection point, facing the new base point
		Collision.slidingPlane = new Plane(slidePlaneOrigin, slidePlaneNormal);
		// Original destination projected onto the sliding plane
        Vector3D newDestinationPoint = new Vector3D();
		// Velocity for the next iteration
		Vector3D newVelocityVector_ = new Vector3D();

		if(collisionResponse == CollisionResponse.STOP)
        {
			newVelocityVector_.set(Collision.normalizedVelocity);
			newVelocityVector_.multiplyScalar(Collision.slidingPlane.distanceTo(destinationPoint_));
		}
        else
        {
            // This projects the original destination onto the sliding plane. With normal (0,1,0)
            // through the origin, destination (2,-0.3,0) is 0.3 behind the plane and becomes
            // (2,0,0).
            newDestinationPoint.set(destinationPoint_);
			Vector3D tV = new Vector3D(slidePlaneNormal);
			tV.multiplyScalar(Collision.slidingPlane.distanceTo(destinationPoint_));
			newDestinationPoint.subtract(tV);

			// With NO_SLIDE_DOWN, any downward eSpace movement ends at the contact. The zero
			// velocity is shorter than veryCloseDistance, so the recursion stops below.
			if(collisionResponse == CollisionResponse.NO_SLIDE_DOWN && normalizedVelocity.y < 0.0f)
            {
				newVelocityVector_.zero();
			}
            else
            {
				// The new outgoing vector determines where the sphere will travel next
				newVelocityVector_.set(newDestinationPoint);
				newVelocityVector_.subtract(Collision.intersectionPoint);
			}
		}

        // Record the collision
		Mesh mesh = (Mesh)(destEntity);
		// Reference the surface the collision occurred on
		Surface surface = mesh.surfaceFromIndex(Collision.surfaceIndex);
		didCollideWithThisEntity = true;
		// Intersection point in R3 space
		Vector3D tV = new Vector3D(Collision.intersectionPoint);
		tV.multiply(eRadius);
		// Set the most recent collision data, if this is the last collision
		// done in the collide with world recursive method, then it becomes
		// a part of the actual collision data
		collisionDataMostRecentIteration = new CollisionData(destEntity, Collision.triangleIndex, surface, tV,slidePlaneVector, newVelocityVector_);

		// Stop if the remaining velocity is negligible
		if(newVelocityVector_.length() < veryCloseDistance)
        {
			return newBasePoint;
		}
        else
        {	// Recurse if it did not stick
			collisionRecursionDepth++;
			return collideWithWorld(destEntity, newBasePoint, newVelocityVector_);
		}
	}

    private void meshCollisionTest(Entity destEntity)
    {
		// The cast throws for an Entity that is not a Mesh, so only a null destEntity reaches the
		// else path.
		Mesh mesh = (Mesh)destEntity;

		if(mesh != null)
        {
			Vector3D[] vertex = new Vector3D[3];
			double[] matrix = destEntity.getMatrix();
			subMeshCollisionCount = 0;

            if(mesh.getMeshCollision() != null)
            {
                // The cell query radius is the largest radius times 12. For example, a radius of
                // (0.5,1,0.25) searches within 12 units. Found cells go into the shared static
                // buffer.
                int cellCount = mesh.getMeshCollision().collisionCellsAtPosition(basePoint.copy(), velocity, collisionLargestRadius*COLLISION_RADIUS_MULTIPLIER, collisionCells);

				if(cellCount > 0)
                {
                    for(int c=0;c<cellCount;c++)
                    {	// For each cell
                        CollisionCell cell = collisionCells[c];

						for(int i=0;i<cell.getElementCount();i++)
                        {	// For all potential triangles
							Triangle3D cellTriangle = cell.getTriangles()[i];
							Plane plane = cell.getPlanes()[i];
							int surfaceIndex = cell.getSurfaceIndices()[i];
							int index = cell.getIndices()[i];

							vertex[0] = cellTriangle.getV1().toVector3D();
							vertex[1] = cellTriangle.getV2().toVector3D();
							vertex[2] = cellTriangle.getV3().toVector3D();

							for(int v=0;v<3;v++)
                            {	// Convert polygons to the entity's world space. Convert from R3 to eSpace
								vertex[v].transform(matrix);
								vertex[v].divide(eRadius);
							}
							// An eSpace copy, leaving the cell's triangle as it is
							Triangle3D triangle = new Triangle3D(vertex[0].toVertex3D(), vertex[1].toVertex3D(), vertex[2].toVertex3D());

							// The count is capped at MAX_SUB_MESH_COLLISIONS. Triangles past the
							// cap are still tested and can still become the nearest hit.
							if (checkTriangle(triangle, plane, index, surfaceIndex) && subMeshCollisionCount < Collision.MAX_SUB_MESH_COLLISIONS)
                            {
								subMeshCollisionCount++;
							}
						}
					}
				}
			}
            else
            {
				// Without a cell grid, every triangle of every surface is tested, with its plane
				// rebuilt after the move to eSpace.
				HashMap<String, Surface> surfaces = mesh.getSurfaces();
				Set<String> keys = surfaces.keySet();
                for (String key : keys) {	// For each surface
                    Surface surface = surfaces.get(key);
                    for(int i=0;i<surface.getTriangleCount();i++)
                    {	// For all mesh triangles
                        Face3D face = surface.getTriangle(i);
						vertex[0] = mesh.getVertexPosition(face.v1()).toVector3D();
						vertex[1] = mesh.getVertexPosition(face.v2()).toVector3D();
						vertex[2] = mesh.getVertexPosition(face.v3()).toVector3D();

						for(int v=0;v<3;v++)
                        {	// Convert polygons to the entity's world space. Convert from R3 to eSpace
							vertex[v].transform(matrix);
							vertex[v].divide(eRadius);
						}
						Triangle3D triangle = new Triangle3D(vertex[0].toVertex3D(), vertex[1].toVertex3D(), vertex[2].toVertex3D());
						Plane trianglePlane = new Plane(triangle);

						if (checkTriangle(triangle, trianglePlane, i, surface.getIndex()) && subMeshCollisionCount < Collision.MAX_SUB_MESH_COLLISIONS)
                        {
							subMeshCollisionCount++;
						}
					}
				}
            }
        }
    }

    private boolean checkTriangle(Triangle3D triangle, Plane trianglePlane, int triangleIndex, int surfaceIndex)
    {
        if (triangleIndex == 94) {
            triangleIndex = 94;
        }
		boolean foundCollision = false;
		Vector3D vec = new Vector3D();	// Mainly used for calculation arguments, temp

		// #Check if Triangle is Front Facing.
		// Only triangles facing against the velocity are tested
		if(trianglePlane.isFrontFacingTo(normalizedVelocity))
		{

			// Get interval of plane intersection
			double t0;
			boolean embeddedInPlane = false;

			float signedDistToTrianglePlane = trianglePlane.distanceTo(basePoint);
			float normalDotVelocity = Vector3D.dotProduct(trianglePlane.getNormal(), velocity);

			// Sphere travels parallel to the plane
			if(normalDotVelocity == 0.0f)
            {
				// Moving parallel to the plane within distance 1 means the sphere overlaps the
				// plane for the whole move. The face test is skipped and only vertices and edges
				// can report a contact.
				if(Math.abs(signedDistToTrianglePlane) >= 1.0f)
                {	// No collision possible
					return false;
				}
                else
                {		// Sphere is embedded in plane
					embeddedInPlane = true;
					t0 = 0.0;
				}
			}
            else
            {	// Calculate intersection interval
				// In eSpace the sphere has radius 1, so it touches the plane at signed distances
				// -1 and +1. For example, distance 3 and normalDotVelocity -4 give t0 = 1 and t1 =
				// 0.5, which are swapped to [0.5, 1].
				t0 = (-1.0 - signedDistToTrianglePlane) / normalDotVelocity;
				double t1 = (1.0 - signedDistToTrianglePlane) / normalDotVelocity;
				if (t0 > t1) {	// Swap so t0 is smaller
					double temp = t1;
					t1 = t0;
					t0 = temp;
				}

                // Check if interval overlaps [0..1]
				if(t0 > 1.0 || t1 < 0.0)
                {
					return false;
				}

				t0 = Extensions.clamp(t0, 0.0, 1.0);
			}

            // OK, at this point we have two times on the velocity vector
			// where the baseplane of the sphere touches triange's plane.
			// Unless when embedded in plane..
			Vector3D collisionPoint = Vector3D.ZERO();
			// t starts at 1.0, the end of the move. Each vertex or edge root found becomes the new
			// upper bound for getLowestRoot, so only an earlier contact can replace the current
			// one and the earliest contact on this triangle is kept.
			float t = 1.0f;

			if(!embeddedInPlane)
            {
				// This is the point on the sphere nearest the plane, moved to the time it first
				// touches the plane. A hit counts only if that point lies inside the triangle.
				Vector3D planeIntersectionPoint = new Vector3D(basePoint);
				planeIntersectionPoint.subtract(trianglePlane.getNormal());
				Vector3D tV = new Vector3D(velocity);
				tV.multiplyScalar(t0);
				planeIntersectionPoint.add(tV);

				if(triangle.isPointInside(planeIntersectionPoint))
                {
					foundCollision = true;
					t = (float)t0;
					collisionPoint.set(planeIntersectionPoint);
				}
			}

            // If there was no collision so far, check against vertices and edges
			if(!foundCollision)
            {
				Vector3D tV = new Vector3D();
				float velocitySquaredLength = velocity.magnitudeSquared();
				float a,b,c; // Params for equation
				PFloat newT = new PFloat();

				// Check against points
				a = velocitySquaredLength;

                // V1
				// P-B or P1
				tV.set(basePoint);
				tV.subtract(triangle.getV1());
				b = 2.0f * (Vector3D.dotProduct(velocity, tV));
				vec.set(triangle.getV1());
				vec.subtract(basePoint);
				c = vec.magnitudeSquared() - 1.0f;
				if(Collision.getLowestRoot(a, b, c, t, newT))
                {
					t = newT.getValue();
					foundCollision = true;
					collisionPoint.set(triangle.getV1());
				}

                // V2
				// P-B or P1
				tV.set(basePoint);
				tV.subtract(triangle.getV2());
				b = 2.0f * Vector3D.dotProduct(velocity, tV);
				vec.set(triangle.getV2());
				vec.subtract(basePoint);
				c = vec.magnitudeSquared() - 1.0f;
				if(Collision.getLowestRoot(a, b, c, t, newT))
                {
					t = newT.getValue();
					foundCollision = true;
					collisionPoint.set(triangle.getV2());
				}

                // V3
				// P-B or P1
				tV.set(basePoint);
				tV.subtract(triangle.getV3());
				b = 2.0f * Vector3D.dotProduct(velocity, tV);
				vec.set(triangle.getV3());
				vec.subtract(basePoint);
				c = vec.magnitudeSquared() - 1.0f;
				if(Collision.getLowestRoot(a, b, c, t, newT))
                {
					t = newT.getValue();
					foundCollision = true;
					collisionPoint.set(triangle.getV3());
				}

                // Check against edges
				Vector3D edge = new Vector3D(triangle.getV2());
				edge.subtract(triangle.getV1());
				Vector3D baseToVertex = new Vector3D(triangle.getV1());
				baseToVertex.subtract(basePoint);
				float edgeSquaredLength = edge.magnitudeSquared();
				float edgeDotVelocity = Vector3D.dotProduct(edge, velocity);
				float edgeDotBaseToVertex = Vector3D.dotProduct(edge, baseToVertex);

				// P1 - P2 or V1 - V2
				// Calculate parameters for equation
				a = -velocitySquaredLength * edgeSquaredLength + edgeDotVelocity * edgeDotVelocity;
				b = 2.0f * Vector3D.dotProduct(velocity, baseToVertex) * edgeSquaredLength - 2.0f * edgeDotVelocity * edgeDotBaseToVertex;
				c = (1.0f - baseToVertex.magnitudeSquared()) * edgeSquaredLength + edgeDotBaseToVertex * edgeDotBaseToVertex;

				if(Collision.getLowestRoot(a, b, c, t, newT))
                {
					// f is the contact's position along the edge, from 0 at the edge's first
					// vertex to 1 at its second. A root with f outside [0, 1] touches the infinite
					// line beyond the edge and is ignored.
					float f = ((newT.getValue() * edgeDotVelocity) - edgeDotBaseToVertex) / edgeSquaredLength;
					if(f >= 0.0 && f <= 1.0)
                    {
						t = newT.getValue();
						foundCollision = true;
						tV.set(edge);
						tV.multiplyScalar(f);
						collisionPoint.set(triangle.getV1());
						collisionPoint.add(tV);
					}
				}

                // P2 - P3 or V2 - V3
				edge.set(triangle.getV3());
				edge.subtract(triangle.getV2());
				baseToVertex.set(triangle.getV2());
				baseToVertex.subtract(basePoint);
				edgeSquaredLength = edge.magnitudeSquared();
				edgeDotVelocity = Vector3D.dotProduct(edge, velocity);
				edgeDotBaseToVertex = Vector3D.dotProduct(edge, baseToVertex);

				a = -velocitySquaredLength * edgeSquaredLength + edgeDotVelocity * edgeDotVelocity;
				b = 2.0f * Vector3D.dotProduct(velocity, baseToVertex) * edgeSquaredLength - 2.0f * edgeDotVelocity * edgeDotBaseToVertex;
				c = (1.0f - baseToVertex.magnitudeSquared()) * edgeSquaredLength + edgeDotBaseToVertex * edgeDotBaseToVertex;
				if(Collision.getLowestRoot(a, b, c, t, newT))
                {
					float f = (newT.getValue() * edgeDotVelocity - edgeDotBaseToVertex) / edgeSquaredLength;
					if(f >= 0.0 && f <= 1.0)
                    {
						t = newT.getValue();
						foundCollision = true;
						tV.set(edge);
						tV.multiplyScalar(f);
						collisionPoint.set(triangle.getV2());
						collisionPoint.add(tV);
					}
				}

                // P3 - P1 or V3 - V1
				edge.set(triangle.getV1());
				edge.subtract(triangle.getV3());
				baseToVertex.set(triangle.getV3());
				baseToVertex.subtract(basePoint);
				edgeSquaredLength = edge.magnitudeSquared();
				edgeDotVelocity = Vector3D.dotProduct(edge, velocity);
				edgeDotBaseToVertex = Vector3D.dotProduct(edge, baseToVertex);

				a = -velocitySquaredLength * edgeSquaredLength + edgeDotVelocity * edgeDotVelocity;
				b = 2.0f * Vector3D.dotProduct(velocity, baseToVertex) * edgeSquaredLength - 2.0f * edgeDotVelocity * edgeDotBaseToVertex;
				c = (1.0f - baseToVertex.magnitudeSquared()) * edgeSquaredLength + edgeDotBaseToVertex * edgeDotBaseToVertex;

				if(Collision.getLowestRoot(a, b, c, t, newT))
                {
					float f = (newT.getValue() * edgeDotVelocity - edgeDotBaseToVertex) / edgeSquaredLength;
					if(f >= 0.0 && f <= 1.0)
                    {
						t = newT.getValue();
						foundCollision = true;
						tV.set(edge);
						tV.multiplyScalar(f);
						collisionPoint.set(triangle.getV3());
						collisionPoint.add(tV);
					}
				}
			}

            if(foundCollision)
            {
				// This is the contact distance in eSpace. For example, t=0.5 with a velocity
				// length of 2 gives 1.0.
				float distToCollision = (float)(t * velocity.length());
				if (subMeshCollisionCount < Collision.MAX_SUB_MESH_COLLISIONS)
				Collision.setSubMeshCollision(subMeshMeshCollisions[subMeshCollisionCount], distToCollision, collisionPoint);
				// The local foundCollision only reports this triangle. The static fields keep the
				// nearest hit over every triangle of the current pass and are cleared at the start
				// of each collideWithWorld pass. The first hit always wins; a later one wins only
				// if it is strictly closer.
				if(!Collision.foundCollision || distToCollision < Collision.nearestDistance)
                {
					Collision.nearestDistance = distToCollision;
					Collision.intersectionPoint.set(collisionPoint);
					Collision.foundCollision = true;
					Collision.surfaceIndex = (short)surfaceIndex;
					Collision.triangleIndex = triangleIndex;
				}
			}
		}
		return foundCollision;
	}

    /**
     * Clears last frame's results so the getters report only this frame.
     */
    private void reset()
    {
		collisionCheckedThisFrame = true;
		collisionsCount = 0;
		entitiesCollidableAndCollided.clear();
	}

    /**
     * Same lookup as getSlidingVector(int), for use by setVectors.
     */
    private Vector3D slidingVector(int index)
    {	// Returns adjusted vector to given collision
		return index >= collisionsCount ? Vector3D.ZERO() : collisionData[index].slideVector;
	}

    /**
     * Without a cell grid, the search stops at the first hit with a count of 1. With a grid, it
     * counts hits up to MAX_RAYCAST_RESULTS, and result holds the data of the last hit.
     */
    public boolean rayCastAgainstMeshExt(Entity destEntity, Vector3D rayOrigin, Vector3D rayExtents, PInteger numIntersections, RayTriangleIntersectionData result)
    {
        boolean foundCollision = false;
		numIntersections.setValue(0);
		Mesh mesh = (Mesh)destEntity;
		if(mesh != null)
        {
			double[] matrix = new double[16];
			destEntity.getMatrix(matrix);

            if(mesh.getMeshCollision() == null)
            {
				HashMap<String, Surface> surfaces = mesh.getSurfaces();
				Set<String> keys = surfaces.keySet();
                for (String key : keys) {	// For each surface
                    Surface surface = surfaces.get(key);
                    for(int i=0;i<surface.getTriangleCount();i++)
                    {
                        Face3D face = surface.getTriangle(i);
						Vector3D[] vertex = { mesh.getVertexPosition(face.v1()).toVector3D(), mesh.getVertexPosition(face.v2()).toVector3D(), mesh.getVertexPosition(face.v3()).toVector3D() };
						for (Vector3D v : vertex)
						{	// Into the entity's world space
							v.transform(matrix);
						}
						Triangle3D triangle = new Triangle3D(vertex[0].toVertex3D(), vertex[1].toVertex3D(), vertex[2].toVertex3D());
						foundCollision = intersectRayWithTriangleExt(rayOrigin, rayExtents, triangle, result);
                        if (foundCollision) {
							numIntersections.increment();
							return foundCollision;
						}
					}
				}
            }
            else
            {
                // The cell query uses the ray's origin, zero velocity, and the extents length
                // times 12 as the radius.
                int cellCount = mesh.getMeshCollision().collisionCellsAtPosition(rayOrigin.copy(), Vector3D.ZERO(), (float)(rayExtents.length() * COLLISION_RADIUS_MULTIPLIER), collisionCells);
				if(cellCount > 0)
                {
					// For each cell
                    for(int c=0;c<cellCount;c++)
                    {
						CollisionCell cell = collisionCells[c];
						for(int i=0;i<cell.getElementCount();i++)
                        {
							// For any potential triangles...
							Triangle3D triangle = cell.getTriangles()[i];
                            if (numIntersections.getValue() >= MAX_RAYCAST_RESULTS) {
                                // Max raycast results hit
                                return foundCollision;
                            }
							boolean intersectsTriangle = intersectRayWithTriangleExt(rayOrigin, rayExtents, triangle, result);
                            if (foundCollision || intersectsTriangle) {
								foundCollision = true;
							}
							else {
								foundCollision = false;
							}
                            if (intersectsTriangle) {
								numIntersections.increment();
							}
						}
					}
				}
			}
		}
		return foundCollision;
	}

    private boolean intersectRayWithTriangle(Vector3D rayOrigin, Vector3D rayExtents, Triangle3D T, Vector3D I)
    {
		Vector3D u = new Vector3D();
        Vector3D v = new Vector3D();
        Vector3D n = new Vector3D();           // Triangle normal
        Vector3D dir = new Vector3D();         // Ray direction vector
        Vector3D w0 = new Vector3D();          // Ray origin vector
        Vector3D w = new Vector3D();           // Intersect with T.plane

		u.set(T.getV2());
		u.subtract(T.getV1());
		v.set(T.getV3());
		v.subtract(T.getV1());
		n = Vector3D.crossProduct(u, v);

        if (n.length() == 0)             // triangle is degenerate
            return false;                  // do not deal with this case

		dir = rayExtents;
        w0.set(rayOrigin);
		w0.subtract(T.getV1());

        float a = -Vector3D.dotProduct(n, w0);
        float b = Vector3D.dotProduct(n, dir);
        if (Math.abs(b) < 0.000001) {     // ray is parallel to triangle plane
            if (a == 0)                 // ray lies in triangle plane
                return true;
            else return false;              // ray disjoint from plane
        }

        // get intersect point of ray with triangle plane
        float r = a / b;
        if (r < 0.0)                    // ray goes away from triangle
            return false;                   // => no intersect
        if (r > 1.0)                    // ray too short, intersect is too far
            return false;

        I.set(rayExtents);
		I.multiplyScalar(r);
		I.add(rayOrigin);

        // is I inside T?
        float uu = Vector3D.dotProduct(u,u);
        float uv = Vector3D.dotProduct(u,v);
        float vv = Vector3D.dotProduct(v,v);
        w.set(I);
		w.subtract(T.getV1());
        float wu = Vector3D.dotProduct(w, u);
        float wv = Vector3D.dotProduct(w, v);
        float D = uv * uv - uu * vv;

        // get and test parametric coords
        float s, t;
        s = (uv * wv - vv * wu) / D;
        if (s < 0.0 || s > 1.0)         // I is outside T
            return false;
        t = (uv * wu - uu * wv) / D;
        if (t < 0.0 || (s + t) > 1.0)  // I is outside T
            return false;

        return true;
    }

    /**
     * The ray is the segment from rayOrigin to rayOrigin + rayExtents. Only hits with r in [0, 1]
     * count.
     */
    private boolean intersectRayWithTriangleExt(Vector3D rayOrigin, Vector3D rayExtents, Triangle3D T, RayTriangleIntersectionData result) {
		Vector3D u = new Vector3D();
        Vector3D v = new Vector3D();
        Vector3D n = new Vector3D();           // Triangle normal
        Vector3D dir = new Vector3D();         // Ray direction vector
        Vector3D w0 = new Vector3D();          // Ray origin vector
        Vector3D w = new Vector3D();           // Intersect with T.plane

		u.set(T.getV2());
		u.subtract(T.getV1());
		v.set(T.getV3());
		v.subtract(T.getV1());
		n = Vector3D.crossProduct(u, v);

        if (n.length() == 0)             // triangle is degenerate
            return false;                  // do not deal with this case

		dir = rayExtents;
        w0.set(rayOrigin);
		w0.subtract(T.getV1());

        float a = -Vector3D.dotProduct(n, w0);
        float b = Vector3D.dotProduct(n, dir);
        if (Math.abs(b) < 0.000001) {     // ray is parallel to triangle plane
            if (a == 0)                 // ray lies in triangle plane
                return true;
            else return false;              // ray disjoint from plane
        }

        // get intersect point of ray with triangle plane
        float r = a / b;
        if (r < 0.0)                    // ray goes away from triangle
            return false;                   // => no intersect
        if (r > 1.0)                    // ray too short, intersect is too far
            return false;

        Vector3D I = new Vector3D(rayExtents);
		I.multiplyScalar(r);
		I.add(rayOrigin);

        // is I inside T?
        float uu = Vector3D.dotProduct(u,u);
        float uv = Vector3D.dotProduct(u,v);
        float vv = Vector3D.dotProduct(v,v);
        w.set(I);
		w.subtract(T.getV1());
        float wu = Vector3D.dotProduct(w, u);
        float wv = Vector3D.dotProduct(w, v);
        // D equals -|n|^2 by the cross-product identity, so it is nonzero once a degenerate
        // triangle has been rejected.
        float D = uv * uv - uu * vv;

        // get and test parametric coords
        float s, t;
        // s and t are the hit's coordinates along u and v. The hit is inside only if s >= 0, t >=
        // 0 and s + t <= 1.
        s = (uv * wv - vv * wu) / D;
        if (s < 0.0 || s > 1.0)         // I is outside T
            return false;
        t = (uv * wu - uu * wv) / D;
        if (t < 0.0 || (s + t) > 1.0)  // I is outside T
            return false;


        result.setPosition(I);
		n.normalize();
		// The normal comes from u x v, so the triangle's vertex order decides which way it points.
		result.setNormal(n);
		// The depth is the fraction of the segment past the hit. For example, r = 0.25 gives 0.75.
		result.setPenetrationDepth(1.0f - r);

        return true;
    }

}
