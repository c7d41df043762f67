/*
 * Singleton that owns every mission task, keyed by short id and filled once from the /m.mission
 * resource when the instance is first requested. Each record starts with a kind code that
 * createTask maps to a Task subclass, which then reads its own data. save and load write and read
 * per-task flags in the map's index order, so both rely on the same mission file producing the
 * same tasks. updateAll ticks pending tasks, and the query methods split tasks by isMainTask for
 * display lists.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class MissionManager
{
	private static MissionManager instance = null;

	public static MissionManager getInstance() {
		if (instance == null) instance = new MissionManager();
		return instance;
	}

	private MissionManager()
	{
		loadMissions();
	}
	
	/**
	 * Filled in the constructor; index order here is the order save and load depend on.
	 */
	public SortedShortMap missions;
	
	public final void save(final DataOutputStream dos) throws Exception
	{
		final int count = missions.size;
		
		for (int i = 0; i < count; i++)
		{
			final Task task = (Task) missions.valueAt(i);
			dos.writeBoolean(task.finished);
			dos.writeBoolean(task.pending);
			dos.writeBoolean(task.goalMet);
			// The parent flag is written only when a parent exists, so each record is four or five
			// booleans long.
			dos.writeBoolean(task.parent != null);
			
			if (task.parent != null)
			{
				dos.writeBoolean(task.parent.goalMet);
			}
		}
	}
	
	public final void load(final DataInputStream dis) throws Exception
	{
		final int count = missions.size;
		
		for (int i = 0; i < count; i++)
		{
			final Task task = (Task) missions.valueAt(i);
			// This must mirror save exactly: the fifth boolean is read only when the fourth is
			// true.
			task.finished = dis.readBoolean();
			task.pending = dis.readBoolean();
			task.goalMet = dis.readBoolean();
			
			if (dis.readBoolean())
			{
				// Relies on the mission file giving this task a parent. The flag lands on that
				// shared parent, so a parent with several children keeps the last value read.
				task.parent.goalMet = dis.readBoolean();
			}
		}
	}
	
	public final Task getTask(final short id)
	{
		// Returns whatever the map gives for an unknown id, cast to Task.
		return (Task) missions.get(id);
	}
	
	public final void updateAll()
	{
		Task task = null;
		
		final int count = this.missions.size;
		
		for (int i = 0; i < count; i++)
		{
			task = (Task) this.missions.valueAt(i);
			
			// Only pending tasks are ticked; the others keep their state untouched.
			if (task.pending)
			{
				task.onTick();
			}
		}
	}
	
	public final void resetAll()
	{
		Task task = null;
		
		final int count = this.missions.size;
		
		for (int i = 0; i < count; i++)
		{
			task = (Task) missions.valueAt(i);
			task.reset();
			// After this, every task stays inactive until something sets pending again.
			task.pending = false;
		}
	}
	
	private void loadMissions()
	{
		try
		{
			Task task = null;
			short kind = 0;
			
			final DataInputStream dis = GameUtil.openDataStream("/m.mission");
			final short count = dis.readShort();
			// The map is sized from the count header before any record is read.
			this.missions = new SortedShortMap(count);
			
			for (int i = 0; i < count; i++)
			{
				kind = dis.readShort();
				
				// An unknown kind gives null, and its load call then throws into the catch below.
				task = createTask(kind);
				task.load(dis);
				
				missions.put(task.id, task);
			}
		}
		catch (final Exception ex)
		{
			// a missing or broken mission file leaves the list as loaded so far
		}
	}
	
	public static Task createTask(final int type)
	{
		Task result = null;

		// Kinds 1 to 5 map to task classes; any other value returns null.
		switch (type)
		{
        case 1:
            result = new CountTask();
            break;
        case 2:
            result = new TalkEvent();
            break;
        case 3:
        	result = new TimerTask();
            break;
        case 4:
            result = new Container();
            break;
        case 5:
            result = new EventTask();
            break;
        }
		
		return result;
	}
	
	public final int findMainStage() {
		int i;
		 for (i = 0; i < this.missions.size; i++)
		 {
			 final Task task = (Task) this.missions.valueAt(i);
			 
			 // Returns the stage of the first pending main task in map order, or -1 if none is
			 // pending.
			 if ((task.isMainTask) && (task.pending))
			 {
				 return task.getStage();
			 }
		 }
		 return -1;
	 }
	
	 public final Task[] getMainTasks()
	 {
		 int n = 0;
		 int i;

		 // Count active tasks
		 for (i = 0; i < this.missions.size; i++)
		 {
			 final Task task = (Task) this.missions.valueAt(i);
			 if (task.isMainTask) n++;
		 }

		 // Counting first and filling second leaves no empty slots; there are no main tasks, the
		 // result is an empty array.
		 final Task[] result = new Task[n];
		 int idx = 0;

		 // Store Task objects into array.
		 for (i = 0; i < this.missions.size; i++)
		 {
			 final Task task = (Task) this.missions.valueAt(i);
			 if (task.isMainTask) result[idx++] = task;
		 }

		 return result;
	 }
	 
	 // Returns pending tasks first, then active ones, then the rest
	 public final Task[] getSideTasks()
	 {
		 Task[] result = null;
		 
		 // Side tasks fall into three disjoint groups: pending; not pending with goalMet; and not
		 // pending with the goal unmet. Each group keeps map order.
		 int total = 0;
		 int doneCount = 0;
		 int inProgressCount  = 0;
		 int restCount = 0;
		 
		 int i;
		 
		 for (i = 0; i < this.missions.size; i++)
		 {
			 final Task task = (Task) this.missions.valueAt(i);
			 
			 if (task.isMainTask) continue;
			 
			 total++;
			 
			 if ((!task.pending) && (task.goalMet))
			 {
				 doneCount++;
			 }
			 
			 if (task.pending)
			 {
				 inProgressCount++;
			 }
			 
			 if ((!task.pending) && (!task.goalMet))
			 {
				 restCount++;
			 }
		 }
		 
		 // Returns null rather than an empty array when every task is a main task or the map is
		 // empty.
		 if (total == 0) return null;
		 
		 final Task[] doneTasks   = new Task[doneCount];
		 final Task[] inProgressTasks = new Task[inProgressCount];
		 final Task[] restTasks   = new Task[restCount];
				 
		 doneCount = 0;
		 inProgressCount = 0;
		 restCount = 0;
		 
		 int copied = 0;
		 
		 for (i = 0; i < this.missions.size; i++)
		 {
			 final Task task = (Task) this.missions.valueAt(i);
			 
			 if (task.isMainTask) continue;
			 
			 copied++;
			 if ((!task.pending) && (task.goalMet))
			 {
				 doneTasks[doneCount] = task;
				 doneCount++;
			 }
			 
			 if (task.pending)
			 {
				 inProgressTasks[inProgressCount] = task;
				 inProgressCount++;
			 }
			 
			 if ((!task.pending) && (!task.goalMet))
			 {
				 restTasks[restCount] = task;
				 restCount++;
			 }
		 }
		 
		 // copied equals total because the groups cover each side task once. For example, 2
		 // pending, 1 met and 3 others fill indices 0-1, 2 and 3-5.
		 result = new Task[copied];
		 System.arraycopy(inProgressTasks, 0, result, 0, inProgressTasks.length);
		 System.arraycopy(doneTasks, 0, result, inProgressTasks.length, doneTasks.length);
		 System.arraycopy(restTasks, 0, result, inProgressTasks.length + doneTasks.length, restTasks.length);
		 
		 return result;
	 }
}
