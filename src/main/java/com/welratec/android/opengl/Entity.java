/*
 * Keeps the position, rotation quaternion and scale of a scene-graph node and lazily builds its
 * 4x4 world matrix from them as Translation * Rotation * Scale, premultiplied by the parent's
 * world matrix when it has one. Every setter or transform marks the node and all its descendants
 * dirty through hierarchyNeedsUpdate, and the matrix is rebuilt only when a getter finds the flag
 * set. A rebuild walks up to the topmost ancestor using a static stack shared by all entities,
 * then rebuilds downward from the first dirty node so each parent is current before a child reads
 * it. Parent and child links are kept in step by setParent and unParentRetainingPosition, and
 * several getters hand out reused buffers that the next call overwrites.
 */
package com.welratec.android.opengl;

import android.util.Log;

import java.util.ArrayList;

/**
 * Base class for all 3D objects
 */
public class Entity
{
    /**
     * Scratch matrices reused by every rebuild; their contents matter only during a single
     * setMatrixRelativeToRoot or setMatrixRelativeToParent call.
     */
    private double[] lScale = new double[16];
    private double[] translationRotation = new double[16];
    private double[] tempMatrix = new double[16];
    /**
     * Handed out by both getMatrix() and getRotationMatrix(), so a later call to either overwrites
     * what an earlier caller holds; a caller that keeps a matrix must copy it.
     */
    private double[] rtnMatrix = new double[16];
    private double[] invertedRotation = new double[16];
    /**
     * Returned by getGlobalPosition, so the result of one call is replaced or rewritten by the
     * next.
     */
    private Vector3D workingVector = new Vector3D(0, 0, 0);

    /**
     * Only LIGHT and CAMERA change what hierarchyNeedsUpdate does; commonInit starts every entity
     * as PIVOT.
     */
    enum EntityType { PIVOT, MESH, LIGHT, CAMERA }
    private EntityType type;
    private String name;
    private Vector3D position;
    private Quaternion3D rotation;
    private Vector3D scale;
    private Vector3D positionCache;
    private boolean visible;
    private Color color;
    private BoundingSphere boundingSphere;
    private Collision collision;
    private Entity parent;
    private ArrayList<Entity> children;

    private boolean drawPivot;

    /**
     * Initial capacity of the stack used to walk the parent chain when updating matrices.
     */
    private static final int MAX_HIERARCHY_STACK_SIZE = 32;
    private static ArrayList<Entity> hierarchyStack;

    private double[] matrix;
    private double[] rotationMatrix;
    /**
     * Set by hierarchyNeedsUpdate on an entity and its whole subtree, and cleared only when one of
     * the setMatrixRelative methods rebuilds the matrix.
     */
    private boolean matrixNeedsUpdate;
    private double[] translationMatrix;
    /**
     * Set on a CAMERA entity whenever it or an ancestor is flagged; here it is only ever set to
     * true, so clearing it is left to callers of setLightsNeedUpdate.
     */
    private boolean lightsNeedUpdate;

    public Entity(Vector3D position, Vector3D rotation, Vector3D scale)
    {
        commonInit(position, rotation, scale);
    }
    /**
     * Attaches with evaluateDifferences false, so the given position, rotation and scale are taken
     * as local to the parent.
     */
    public Entity(Vector3D position, Vector3D rotation, Vector3D scale, Entity parent)
    {
        commonInit(position, rotation, scale);

        if (parent != null)
        {
            setParent(parent, false);
        }
    }

    /**
     * Replaces the shared stack; commonInit calls it lazily when the first entity is created.
     */
    public static void initEntities()
    {
        hierarchyStack = new ArrayList<Entity>(MAX_HIERARCHY_STACK_SIZE);
    }

    public Entity()
    {
        this(new Vector3D(), new Vector3D(), Vector3D.ONE());
    }

    public Entity(Entity parent)
    {
        this(new Vector3D(), new Vector3D(), Vector3D.ONE(), parent);
    }

    /**
     * Rotation arrives as Euler angles in degrees and is converted to radians before the
     * quaternion is built. The matrix starts as identity but is flagged dirty, so the first read
     * rebuilds it.
     */
    private void commonInit(Vector3D position, Vector3D rotation, Vector3D scale)
    {
        type = EntityType.PIVOT;
        this.position = new Vector3D(position);
        this.rotation = new Quaternion3D((float) Math.toRadians(rotation.x), (float) Math.toRadians(rotation.y), (float) Math.toRadians(rotation.z));
        this.scale = new Vector3D(scale);
        visible = true;
        color = new Color(255, 255, 255, 255);
        matrix = new double[16];
        translationMatrix = new double[16];
        rotationMatrix = new double[16];
        MatrixDouble.setIdentityM(matrix, 0);
        matrixNeedsUpdate = true;
        children = new ArrayList<Entity>();
        if (hierarchyStack == null)
        {
            initEntities();
        }
        positionCache = position.copy();
        // Reading the global position here builds the matrix at once, before the parented
        // constructor attaches any parent. The radius is the largest scale component; for example,
        // scale (1,3,2) gives radius 3.
        boundingSphere = new BoundingSphere(getGlobalPosition(), Math.max(Math.max(scale.x, scale.y), scale.z));
        drawPivot = false;
    }

    public double[] getMatrix()
    {
        if (matrixNeedsUpdate)
        {
            updateMatrix();
        }
        System.arraycopy(matrix, 0, rtnMatrix, 0, matrix.length);
        return rtnMatrix;
    }

    /**
     * Copies into the caller's array instead of the shared return buffer, so m needs at least 16
     * elements.
     */
    public void getMatrix(double[] m)
    {
        if (matrixNeedsUpdate)
        {
            updateMatrix();
        }
        System.arraycopy(matrix, 0, m, 0, matrix.length);
    }

    /**
     * Overwrites the cached matrix without touching the dirty flag, so the value lasts only until
     * this entity or an ancestor is flagged and the matrix is rebuilt from position, rotation and
     * scale.
     */
    public void setMatrix(double[] m)
    {
        System.arraycopy(m, 0, matrix, 0, m.length);
    }

    /**
     * rotationMatrix holds only this entity's own rotation from the last rebuild, without any
     * parent rotation.
     */
    public double[] getRotationMatrix()
    {
        if (matrixNeedsUpdate)
        {
            updateMatrix();
        }
        System.arraycopy(rotationMatrix, 0, rtnMatrix, 0, rotationMatrix.length);
        return rtnMatrix;
    }

    /**
     * Inspect whether the matrix has been changed and update if yes.
     */
    public void updateMatrix()
    {
        // Without a parent the matrix is built directly; otherwise the parent chain is collected
        // first.
        if (parent != null)
        {
            // Find top-most parent of this entity's hierarchy and step down, updating matrices as necessary
            Entity e = this;
            // Example: for A (root), child B and grandchild C, calling C.updateMatrix() pushes C,
            // B, A, and the pops then visit A, B, C so each parent is current before its child
            // reads it.
            hierarchyStack.add(e);

            boolean climbTree = true;
            while (climbTree)
            {
                climbTree = false;
                if (e.getParent() != null)
                {
                    e = e.getParent();
                    climbTree = true;
                    hierarchyStack.add(e);
                }
            }

            // determine which entities in the hierarchy were affected
            boolean updatingMatrices = false;

            // First time through requires us to have a base matrix (eg. the Root) to build from
            boolean root = true;

            // process the hierarchy
            do
            {
                Entity tempEntity = hierarchyStack.remove(hierarchyStack.size() - 1);

                // Nodes above the first dirty one are skipped, and everything below it is rebuilt
                // against its parent. Descendants of a dirty node are themselves dirty because
                // hierarchyNeedsUpdate flags the whole subtree, and each setMatrixRelative call
                // still checks its own flag.
                if (tempEntity.matrixNeedsUpdate)
                {
                    updatingMatrices = true;
                }
                if (updatingMatrices)
                {
                    if (root)
                    {
                        tempEntity.setMatrixRelativeToRoot();
                    }
                    else
                    {
                        // The parent was handled in the previous pass, so its flag is clear and
                        // getMatrix returns without starting another rebuild.
                        double []parentMatrix = tempEntity.getParent().getMatrix();
                        tempEntity.setMatrixRelativeToParent(parentMatrix);
                    }
                }
                root = false;
            }
            while (hierarchyStack.size() > 0);
        }
        else
        {
            setMatrixRelativeToRoot();
        }
    }

    public void turn(Vector3D rotation)
    {
        turn(rotation, false);
    }

    /**
     * The angles are passed as given, with none of commonInit's degree-to-radian step. With global
     * true, multiply is called on the current rotation with the delta. Otherwise the delta is
     * multiplied by the current rotation and the product is copied back, so the two cases differ
     * only in the order of the product.
     */
    public void turn(Vector3D rotation, boolean global)
    {
        // Stop wasted calculation if we're trying to rotate by a zero-size vector
        if (!rotation.isZero())
        {
            // lqRotation is a reusable field, created on the first non-zero turn and reset on
            // later ones.
            if (lqRotation == null)
            {
                lqRotation = new Quaternion3D(rotation.x, rotation.y, rotation.z, false);
            } else
            {
                lqRotation.set(rotation.x, rotation.y, rotation.z, false);
            }
            if (global)
            {
                this.rotation.multiply(lqRotation);
            }
            else
            {
                lqRotation.multiply(this.rotation);
                this.rotation = lqRotation.copy(this.rotation);
            }

            hierarchyNeedsUpdate(this);
        }
    }

    /**
     * Turns the offset by the inverse of the entity's own rotation matrix before adding it to
     * position.
     */
    public void move(Vector3D vector)
    {
        // Stop wasted calculation if we're trying to translate by a zero-size vector
        if (!vector.isZero())
        {
            // Rebuilds first because rotationMatrix is refreshed only during a rebuild and would
            // otherwise miss a pending rotation change.
            updateMatrix();
            MatrixDouble.invertM(invertedRotation, 0, rotationMatrix, 0);
            vector.rotate(invertedRotation);
            position.add(vector);
            hierarchyNeedsUpdate(this);
        }
    }

    public void translate(Vector3D vector)
    {
        translate(vector, false);
    }

    /**
     * With global true and a parent present, the offset is first rotated by a matrix derived from
     * the inverse of the parent's matrix. Without a parent, both modes just add the vector to
     * position.
     */
    public void translate(Vector3D vector, boolean global)
    {
        if (global)
        {
            if (parent != null)
            {
                double []rot = new double[16];
                double []parentMatrix = parent.getMatrix();
                MatrixDouble.invertM(rot, 0, parentMatrix, 0);
                rot = MatrixDouble.setFromPosition(rot, 0.0, 0.0, 0.0);
                vector.rotate(rot);
            }
        }
        position.add(vector);
        hierarchyNeedsUpdate(this);
    }

    public void alignToVector(Vector3D vector, int x, int y, int z)
    {
        alignToVector(vector, x, y, z, 1.0f);
    }

    /**
     * The target vector and the axis built from x, y and z are normalized. The axis is passed
     * through Graphics.transformNormal with this entity, and the quaternion between the two is
     * multiplied onto the current rotation before the blend by rate.
     */
    public void alignToVector(Vector3D vector, int x, int y, int z, float rate)
    {
        vector.normalize();
        Vector3D alignAxis = new Vector3D(x, y, z);
        alignAxis.normalize();
        Graphics.transformNormal(alignAxis, this, null);
        Graphics.addDebugVector3D(position, alignAxis, true, new Color(255, 255, 0, 255));

        Quaternion3D rotToPass = new Quaternion3D(vector, alignAxis);
        Quaternion3D lrotMult = new Quaternion3D(rotation);
        lrotMult.multiply(rotToPass);

        // Lerp from the current rotation towards the aligned rotation.
        Quaternion3D newRot = new Quaternion3D(rotation, lrotMult, rate, true);

        rotation = newRot;

        hierarchyNeedsUpdate(this);
    }

    /**
     * Only the rotation extracted from the look-at matrix is kept. hierarchyNeedsUpdate flags the
     * matrix, so the next read rebuilds it from position, this new rotation and scale.
     */
    public void lookAt(Entity entity)
    {
        Vector3D lvEyePosition = entity.getGlobalPosition();
        matrix = Graphics.glhLookAtf2
        (
            matrix,
            lvEyePosition,
            getGlobalPosition(),
            Vector3D.UP()
        );
        rotation = new Quaternion3D(matrix);
        hierarchyNeedsUpdate(this);
    }

    public Vector3D getPosition()
    {
        return position;
    }
    private Quaternion3D lqRotation;
    
    public Vector3D getGlobalPosition()
    {
        if (matrixNeedsUpdate)
        {
            updateMatrix();
        }
        // Reads the translation part of the world matrix, so the result includes every parent
        // transform.
        workingVector = MatrixDouble.vector3DFromMatrixTranslation(matrix, workingVector);
        return workingVector;
    }
    public Vector3D getRotation()
    {
        return rotation.getEuler();
    }
    /**
     * Taken from the world matrix, so unlike getRotation it includes parent rotations.
     */
    public Vector3D getRotationGlobal()
    {
        return MatrixDouble.extractEulerZXY(getMatrix());
    }

    public Vector3D getScale()
    {
        return scale;
    }

    /**
     * Read back from the world matrix, so parent scales are included.
     */
    public Vector3D getGlobalScale()
    {
        return MatrixDouble.vector3DFromMatrixScale(getMatrix());
    }

    /**
     * Copies the components into the existing vector, so the caller keeps ownership of its
     * argument.
     */
    public void setPosition(Vector3D position)
    {
        this.position.set(position);
        hierarchyNeedsUpdate(this);
    }

    public void setGlobalPosition(Vector3D position)
    {
        // If this is a base-level entity and won't be transformed by an attached parent
        // matrix then just set the position.
        if (parent == null)
        {
            setPosition(position);
        }
        // Otherwise it IS attached to a parent which affects this position.  We need to
        // transform this position by the inverse of the parent's matrix to discover the
        // local position
        else
        {
            // Example: with a parent at world (10,0,0) and no parent rotation or scale, a
            // requested world position of (12,0,0) becomes local (2,0,0).
            double []inverseParentMatrix = new double[16];
            double []parentMatrix = parent.getMatrix();
            MatrixDouble.invertM(inverseParentMatrix, 0, parentMatrix, 0);
            position.transform(inverseParentMatrix);
            this.position.set(position);
            hierarchyNeedsUpdate(this);
        }
    }

    public void setRotation(Vector3D rotation)
    {
        this.rotation.set(rotation.x, rotation.y, rotation.z, false);
        hierarchyNeedsUpdate(this);
    }

    public void setRotation(Quaternion3D quat)
    {
        rotation.set(quat.x, quat.y, quat.z, quat.w);
        hierarchyNeedsUpdate(this);
    }

    /**
     * Keeps a reference to the given vector. Later changes made to it are picked up by the next
     * rebuild but do not flag one themselves.
     */
    public void setScale(Vector3D scale)
    {
        this.scale = scale;
        hierarchyNeedsUpdate(this);
    }

    /**
     * Starts from rotation.copy() and multiplies in each ancestor's rotation from nearest to
     * topmost. For C under B under A, that is C's copy multiplied by B and then by A. Translation
     * and scale are ignored.
     */
    public Quaternion3D getGlobalRotationAsQuat()
    {
        Quaternion3D rotTemp;

        if (parent == null)
        {
            rotTemp = rotation.copy();
        }
        else
        {
            Entity placeAt = parent;
            rotTemp = rotation.copy();
            while(placeAt != null)
            {
                rotTemp.multiply(placeAt.getRotationAsQuat());
                placeAt = placeAt.getParent();
            }
        }
        return rotTemp;
    }

    /**
     * Returns the entity's own quaternion object rather than a copy.
     */
    public Quaternion3D getRotationAsQuat()
    {
        return rotation;
    }

    public void setRotationAsQuat(Quaternion3D quaternion)
    {
        rotation.set(quaternion.x, quaternion.y, quaternion.z, quaternion.w);
        hierarchyNeedsUpdate(this);
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setType(EntityType type)
    {
        this.type = type;
    }

    public Entity getParent()
    {
        return parent;
    }

    public void setParent(Entity newParent, boolean evaluateDifferences)
    {
        if (newParent != null)
        {
            // The world matrix from before the parent changes
            if (matrixNeedsUpdate)
            {
                updateMatrix();
            }
            // If we already have a parent then unparent first
            if (parent != null)
            {
                unParentRetainingPosition(false);
            }
            // Any old link has already been removed, so the child list and the parent field change
            // together.
            newParent.addChild(this);
            parent = newParent;

            // Evaluate difference if supplied
            if (evaluateDifferences)
            {
                double []matParent = parent.getMatrix();
                Quaternion3D quatRotationParent = parent.getGlobalRotationAsQuat();
                Vector3D scaleParent = MatrixDouble.vector3DFromMatrixScale(matParent);

                quatRotationParent.invert();
                rotation.multiply(quatRotationParent);
                double []invParentMat = new double[16];
                MatrixDouble.invertM(invParentMat, 0, matParent, 0);
                double []multMatrix = new double[16];
                MatrixDouble.multiplyMM(multMatrix, 0, matrix, 0, invParentMat, 0);
                position = Vector3D.ZERO();
                position.transform(multMatrix);
                scale.divide(scaleParent);
            }
            hierarchyNeedsUpdate(this);
        }
        else
        {
            // A null parent detaches. Passing true here only logs an error and leaves the local
            // values as they are.
            unParentRetainingPosition(evaluateDifferences);
        }
    }

    public void unParentRetainingPosition(boolean evaluateDifferences)
    {
        if (evaluateDifferences)
        {
            Log.e("Android OpenGL", "Retaining position whilst unparenting is not yet supported");
        }

        if (parent != null)
        {
            parent.removeChild(this);
            parent = null;
        }
    }

    public Collision getCollision()
    {
        return collision;
    }

    public void setCollision(Collision.CollisionType type, Vector3D range)
    {
        collision = new Collision(type, range);
    }

    /**
     * If its own collision, the target, or the target's collision is missing, the problem is only
     * logged and nothing is registered.
     */
    public void addCollisionWithEntity(Entity entity)
    {
        if (collision == null)
        {
            Log.e("Android OpenGL", "Null Pointer Exception. Source entity collision object not set");
        }
        else if (entity == null)
        {
            Log.e("Android OpenGL", "Null Pointer Exception. Target entity does not exist");
        }
        else if (entity.getCollision() == null)
        {
            Log.e("Android OpenGL", "Null Pointer Exception. Target entity collision object not set");
        }
        else
        {
            // Register the relationship between this entity and the passed in one with the
            // collision object.
            collision.addEntity(this, entity);
        }
    }

    /**
     * Calls collision directly, so setCollision must have run first.
     */
    public void removeCollisionWithEntity(Entity target)
    {
        collision.removeEntity(this, target);
    }

    public Vector3D getPositionCache()
    {
        return positionCache;
    }

    /**
     * Copies components into the existing cache vector instead of storing the argument.
     */
    public void setPositionCache(Vector3D positionCache)
    {
        this.positionCache.set(positionCache);
    }

    /**
     * Only ever grows the radius, to the length of the extents vector. For example, radius 2 with
     * extents (3,4,0) becomes 5, while radius 6 stays 6.
     */
    public void adjustBoundingSphere(Vector3D lvMaxExtents)
    {
        float vertexBiggestDistance = (float) lvMaxExtents.length();
        if (boundingSphere.getRadius() < vertexBiggestDistance)
        {
            boundingSphere.setRadius(vertexBiggestDistance);
        }
    }

    public void adjustBoundingSphere(Vertex3D lvMaxExtents)
    {
        float vertexBiggestDistance = (float) lvMaxExtents.length();
        if (boundingSphere.getRadius() < vertexBiggestDistance)
        {
            boundingSphere.setRadius(vertexBiggestDistance);
        }
    }

    /**
     * The base draw only sets the current colour in Graphics.
     */
    public void draw()
    {
        Graphics.setColor(color);
    }

    /**
     * Flags the entity and, recursively, every descendant, since each child's world matrix depends
     * on its parent's. Camera.updateLighting runs once for each LIGHT visited, and each CAMERA
     * visited gets lightsNeedUpdate set.
     */
    private void hierarchyNeedsUpdate(Entity entity)
    {
        entity.matrixNeedsUpdate = true;
        switch (entity.type)
        {
            case LIGHT:
                Camera.updateLighting();
                break;

            case CAMERA:
                entity.setLightsNeedUpdate(true);
                break;

            default:
                break;
        }
        for (Entity child : entity.children)
        {
            hierarchyNeedsUpdate(child);
        }
    }

    /**
     * Builds this entity's matrix without any parent transform (eg. for the Root),
     * if the matrix needs updating.
     */
    private void setMatrixRelativeToRoot()
    {
        if (matrixNeedsUpdate)
        {
            // Example: with scale (2,2,2), no rotation and position (1,0,0), the local point
            // (1,0,0) is scaled to (2,0,0) and then moved to (3,0,0), so scaling happens about the
            // entity's own origin.
            lScale = MatrixDouble.setScaling(lScale, scale.x, scale.y, scale.z);
            rotationMatrix = rotation.toMatrix();
            translationMatrix = MatrixDouble.setFromPosition(translationMatrix, position.x, position.y, position.z);

            // Put the rotation matrix after the translation, this way we rotate AROUND the object's center.
            // Translation * Rotation * Scale = OpenGLMatrix

            // Multiply the translation and rotation matrices together and store them in translationRotation matrix
            MatrixDouble.multiplyMM(translationRotation, 0, translationMatrix, 0, rotationMatrix, 0);

            // Multiply that translationRotation matrix by the lScale (scale matrix) matrix and store the result in matrix
            MatrixDouble.multiplyMM(matrix, 0, translationRotation, 0, lScale, 0);

            // Clearing the flag here lets a child read this matrix through getMatrix without
            // starting another rebuild.
            matrixNeedsUpdate = false;
        }
    }

    private void setMatrixRelativeToParent(double []parentMatrix)
    {
        if (matrixNeedsUpdate)
        {
            // Builds the same local matrix as the root case and then premultiplies it by the
            // parent's world matrix. With a parent translated by (10,0,0), the point from the root
            // example lands at (13,0,0).
            lScale = MatrixDouble.setScaling(lScale, scale.x, scale.y, scale.z);
            rotationMatrix = rotation.toMatrix();
            translationMatrix = MatrixDouble.setFromPosition(translationMatrix, position.x, position.y, position.z);

            // Put the rotation matrix after the translation, this way we rotate AROUND the object's center.
            // Parent * Translation * Rotation * Scale = OpenGLMatrix

            // Multiply the translation and rotation matrices together and store them in translationRotation matrix
            MatrixDouble.multiplyMM(translationRotation, 0, translationMatrix, 0, rotationMatrix, 0);

            // Multiply that translationRotation matrix by the lScale (scale matrix) matrix and store it in tempMatrix
            for (int i = 0; i < 16; ++i)
            {
                tempMatrix[i] = 0.0;
            }
            MatrixDouble.multiplyMM(tempMatrix, 0, translationRotation, 0, lScale, 0);

            MatrixDouble.multiplyMM(matrix, 0, parentMatrix, 0, tempMatrix, 0);

            matrixNeedsUpdate = false;
        }
    }

    public void setLightsNeedUpdate(boolean lightsNeedUpdate)
    {
        this.lightsNeedUpdate = lightsNeedUpdate;
    }
    public boolean isLightsNeedUpdate()
    {
        return lightsNeedUpdate;
    }
    public boolean isVisible()
    {
        return visible;
    }
    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public void setColor(Color color)
    {
        this.color = color;
    }
    public Color getColor()
    {
        return color;
    }

    private void addChild(Entity child)
    {
        children.add(child);
    }
    private void removeChild(Entity child)
    {
        children.remove(child);
    }

    public float distanceFrom(Entity entity)
    {
        // Straight-line distance between the two world positions; positions (0,0,0) and (1,2,2)
        // give 3.
        Vector3D sourceGlobalPos = getGlobalPosition();
        Vector3D entityGlobalPos = entity.getGlobalPosition();

        sourceGlobalPos.subtract(entityGlobalPos);

        return (float) sourceGlobalPos.length();
    }

    public BoundingSphere getBoundingSphere()
    {
        return boundingSphere;
    }

    public boolean isDrawPivot()
    {
        return drawPivot;
    }

    public void setDrawPivot(boolean drawPivot)
    {
        this.drawPivot = drawPivot;
    }

    /**
     * Widens each float into the cached matrix. Like the double overload, it leaves the dirty flag
     * alone.
     */
    public void setMatrix(float []newMatrix)
    {
        for (int i = 0; i < newMatrix.length; ++i)
        {
            matrix[i] = newMatrix[i];
        }
    }
}
