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
	
	public SortedShortMap missions;
	
	public final void save(final DataOutputStream dos) throws Exception
	{
		final int count = missions.size;
		
		for (int i = 0; i < count; i++)
		{
			final Task task = (Task) missions.valueAt(i);
			dos.writeBoolean(task.finished);
			dos.writeBoolean(task.pending);
			dos.writeBoolean(task.active);
			dos.writeBoolean(task.parent != null);
			
			if (task.parent != null)
			{
				dos.writeBoolean(task.parent.active);
			}
		}
	}
	
	public final void load(final DataInputStream dis) throws Exception
	{
		final int count = missions.size;
		
		for (int i = 0; i < count; i++)
		{
			final Task task = (Task) missions.valueAt(i);
			task.finished = dis.readBoolean();
			task.pending = dis.readBoolean();
			task.active = dis.readBoolean();
			
			if (dis.readBoolean())
			{
				task.parent.active = dis.readBoolean();
			}
		}
	}
	
	public final Task getTask(final short kind)
	{
		return (Task) missions.get(kind);
	}
	
	public final void updateAll()
	{
		Task task = null;
		
		final int count = this.missions.size;
		
		for (int i = 0; i < count; i++)
		{
			task = (Task) this.missions.valueAt(i);
			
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
			this.missions = new SortedShortMap(count);
			
			for (int i = 0; i < count; i++)
			{
				kind = dis.readShort();
				
				task = createTask((int) kind);
				task.load(dis);
				
				missions.put(task.kind, task);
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
	
	public final int findActiveIndex() {
		int i;
		 for (i = 0; i < this.missions.size; i++)
		 {
			 final Task task = (Task) this.missions.valueAt(i);
			 
			 if ((task.silent) && (task.pending))
			 {
				 return task.getStage();
			 }
		 }
		 return -1;
	 }
	
	 public final Task[] getActiveTasks()
	 {
		 int n = 0;
		 int i;

		 // Count active tasks
		 for (i = 0; i < this.missions.size; i++)
		 {
			 final Task task = (Task) this.missions.valueAt(i);
			 if (task.silent) n++;
		 }

		 final Task[] result = new Task[n];
		 int idx = 0;

		 // Store Task objects into array.
		 for (i = 0; i < this.missions.size; i++)
		 {
			 final Task task = (Task) this.missions.valueAt(i);
			 if (task.silent) result[idx++] = task;
		 }

		 return result;
	 }
	 
	 // Returns pending tasks first, then active ones, then the rest
	 public final Task[] getInactiveTasks()
	 {
		 Task[] result = null;
		 
		 int total = 0;
		 int inactiveTasks = 0;
		 int pendingTasks  = 0;
		 int inactiveTasks2 = 0;
		 
		 int i;
		 
		 for (i = 0; i < this.missions.size; i++)
		 {
			 final Task task = (Task) this.missions.valueAt(i);
			 
			 if (task.silent) continue;
			 
			 total++;
			 
			 if ((!task.pending) && (task.active))
			 {
				 inactiveTasks++;
			 }
			 
			 if (task.pending)
			 {
				 pendingTasks++;
			 }
			 
			 if ((!task.pending) && (!task.active))
			 {
				 inactiveTasks2++;
			 }
		 }
		 
		 if (total == 0) return null;
		 
		 final Task[] activeTasks   = new Task[inactiveTasks];
		 final Task[] inactiveTasks2x = new Task[pendingTasks];
		 final Task[] pendingTasksx   = new Task[inactiveTasks2];
				 
		 inactiveTasks = 0;
		 pendingTasks = 0;
		 inactiveTasks2 = 0;
		 
		 int copied = 0;
		 
		 for (i = 0; i < this.missions.size; i++)
		 {
			 final Task task = (Task) this.missions.valueAt(i);
			 
			 if (task.silent) continue;
			 
			 copied++;
			 if ((!task.pending) && (task.active))
			 {
				 activeTasks[inactiveTasks] = task;
				 inactiveTasks++;
			 }
			 
			 if (task.pending)
			 {
				 inactiveTasks2x[pendingTasks] = task;
				 pendingTasks++;
			 }
			 
			 if ((!task.pending) && (!task.active))
			 {
				 pendingTasksx[inactiveTasks2] = task;
				 inactiveTasks2++;
			 }
		 }
		 
		 result = new Task[copied];
		 System.arraycopy(inactiveTasks2x, 0, result, 0, inactiveTasks2x.length);
		 System.arraycopy(activeTasks, 0, result, inactiveTasks2x.length, activeTasks.length);
		 System.arraycopy(pendingTasksx, 0, result, inactiveTasks2x.length + activeTasks.length, pendingTasksx.length);
		 
		 return result;
	 }
}
