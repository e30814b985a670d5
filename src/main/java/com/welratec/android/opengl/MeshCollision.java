package com.welratec.android.opengl;

import java.util.ArrayList;

/**
 * Uniform grid over the x/z plane; y is ignored. Cells are indexed [x][z].
 */
public class MeshCollision
{
   // Constants
   public static final boolean DEBUG_COLLISION_CELLS = false;

   // Constants
   private static final int DEFAULT_MAX_TRIANGLES_IN_CELL = 1024;

   // Members
   private float minX;
   private float minZ;
   private float width;
   private float depth;
   private int countX;
   private int countZ;

   private ArrayList<ArrayList<CollisionCell>> collisionCellsX;

   // Contructor

   public MeshCollision(float minX, float minZ, float width, float depth, float resolution)
   {
      this.minX = minX;
      this.minZ = minZ;
      this.width = width;
      this.depth = depth;
      // The counts truncate, and cell size is later derived from width / countX, not resolution.
      // Example: width 100 and resolution 3 give 33 columns about 3.03 wide. A width below
      // resolution gives 0 columns, and any later lookup throws IndexOutOfBoundsException.
      this.countX = (int) (width / resolution);
      this.countZ = (int) (depth / resolution);

      collisionCellsX = new ArrayList<ArrayList<CollisionCell>>(countZ);
      for (int x = 0; x < countX; x++)
      {
         ArrayList<CollisionCell> collisionCellsZ = new ArrayList<CollisionCell>(countX);
         for (int z = 0; z < countZ; z++)
         {
            collisionCellsZ.add(new CollisionCell(DEFAULT_MAX_TRIANGLES_IN_CELL));
         }
         collisionCellsX.add(collisionCellsZ);
      }
   }

   /**
    * Cells are read x-major, countZ per column, so the stream must have been written in that same
    * order and count.
    */
   public MeshCollision(float minX, float minZ, float width, float depth, int countX, int countZ, BinaryReader reader)
   {
      this.minX = minX;
      this.minZ = minZ;
      this.width = width;
      this.depth = depth;
      this.countX = countX;
      this.countZ = countZ;

      collisionCellsX = new ArrayList<ArrayList<CollisionCell>>(countZ);
      for (int x = 0; x < countX; x++)
      {
         ArrayList<CollisionCell> collisionCellsZ = new ArrayList<CollisionCell>(countX);
         for (int z = 0; z < countZ; z++)
         {
            collisionCellsZ.add(new CollisionCell(reader));
         }
         collisionCellsX.add(collisionCellsZ);
      }
   }

   // Methods

   /**
    * Add a triangle to the collision cell containing its center
    *
    * @param triangle Triangle to add
    * @param surface Surface the triangle belongs to
    * @param indexInSurface Index of triangle in surface
    */
   public void addTriangle(Triangle3D triangle, Surface surface, int indexInSurface)
   {
      // A triangle is stored only in the cell holding its center, even if it spans several cells.
      // Region queries must widen by a radius to find it from neighbouring cells.
      Vector3D center = triangle.center();
      CollisionCell block = getCellAtPosition(center);
      block.addTriangle(triangle, surface, indexInSurface);
   }

   /**
    * Fill a cell array with all cells in region. Requires post collision, since this will return any triangular region in range.
    * This is a fast process, so use this to avoid iterating through all cells to find collision cells within a region.
    *
    * @param position position at centre of region
    * @param velocity velocity used to extend the region
    * @param radius radius of region
    * @param cells cell array to fill
    * @return count of cells actually filled. Range 0 to cells.length
    */
   public int collisionCellsAtPosition(Vector3D position, Vector3D velocity, float radius, CollisionCell[] cells)
   {
      PInteger startX = new PInteger();
      PInteger startZ = new PInteger();
      PInteger endX = new PInteger();
      PInteger endZ = new PInteger();

      // Recompute position and velocity to account for forces beyond range of position
      Vector3D startPosition = new Vector3D(position);
      Vector3D endPosition = new Vector3D(position);
      // Builds a box around the motion. For negative velocity it grows by |v| on both sides: x 10,
      // v -3 gives 7..13. For positive velocity only the far side grows: v 3 gives 10..13.
      if (velocity.x < 0)
      {
         startPosition.x += velocity.x;
         endPosition.x -= velocity.x;
      }
      else
      {
         endPosition.x += velocity.x;
      }
      if (velocity.z < 0)
      {
         startPosition.z += velocity.z;
         endPosition.z -= velocity.z;
      }
      else
      {
         endPosition.z += velocity.z;
      }

      startPosition.x -= radius;
      startPosition.z -= radius;
      endPosition.x += radius;
      endPosition.z += radius;

      // Indices are clamped, so a box that lies partly off the grid still returns the border
      // cells.
      cellIndicesFromPosition(startPosition, startX, startZ);
      cellIndicesFromPosition(endPosition, endX, endZ);

      int index = 0;
      for (int x = startX.getValue(); x <= endX.getValue(); x++)
      {
         ArrayList<CollisionCell> collisionCellsZ = collisionCellsX.get(x);

         // Filling stops once cells is full. Remaining cells in the region are left out, and the
         // return value never exceeds cells.length.
         for (int z = startZ.getValue(); z <= endZ.getValue() && index < cells.length; z++)
         {
            cells[index++] = collisionCellsZ.get(z);
         }
      }

      return index;
   }

   /**
    * Get the collision cell at which the spatial position is spatially located
    *
    * @param position Spatial position to find cell at index
    * @return cell containing position
    */
   private CollisionCell getCellAtPosition(Vector3D position)
   {
      PInteger gridXIndex = new PInteger();
      PInteger gridZIndex = new PInteger();

      cellIndicesFromPosition(position, gridXIndex, gridZIndex);
      return collisionCellsX.get(gridXIndex.getValue()).get(gridZIndex.getValue());
   }

   private void cellIndicesFromPosition(Vector3D position, PInteger gridXIndex, PInteger gridZIndex)
   {
      // Example: minX 0, width 100, countX 33 and x 50 give 16.5, which becomes cell 16. Values
      // are clamped to [0, count - 1] before truncation, so outside positions fall into the border
      // cell.
      float lfGridXindex = position.x - minX;
      lfGridXindex /= width;
      lfGridXindex *= countX;
      float lfGridZindex = position.z - minZ;
      lfGridZindex /= depth;
      lfGridZindex *= countZ;

      if (lfGridXindex < 0)
         lfGridXindex = 0;
      if (lfGridXindex > countX - 1)
         lfGridXindex = countX - 1;

      if (lfGridZindex < 0)
         lfGridZindex = 0;
      if (lfGridZindex > countZ - 1)
         lfGridZindex = countZ - 1;

      gridXIndex.setValue((int) lfGridXindex);
      gridZIndex.setValue((int) lfGridZindex);
   }

   public ArrayList<ArrayList<CollisionCell>> getCollisionCellsX()
   {
      return collisionCellsX;
   }
}
