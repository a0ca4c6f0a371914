/*
 * Keeps a list of achievements and updates unlock state and progress by numeric id. Lookups by id
 * or by tag scan the list linearly and return the first match or null. Every updater silently does
 * nothing for an unknown id, except Unlock, which reports it by returning false.
 */
package com.altetro.engine;

import com.badlogic.gdx.utils.Array;

public final class Achievements
{
	public static final class Achievement
	{
		public Achievement(int _id, String _tag, String _name, String _desc)
		{
			id=_id;
			tag=_tag;
			m_name=_name;
			m_description=_desc;
		}
		public Achievement(int _id)
		{
			id=_id;
		}
		
		public int GetFrame()
		{
			// Frame 0 is the locked image; an achieved entry maps to id+1, so id 4 gives frame 5.
			return ( achieved) ? id+1 : 0;
		}
		
		public 					int		id;
    public int  	progress_of;
    public String m_name;
    
    public boolean achieved;
    
    public int progress_value;
    public String tag;
    public 				String	m_description;
	
	}
	public Achievements ()
	{
		m_achievements=new Array<Achievement>();
	}
	
	public Array<Achievement> m_achievements;
	
  public boolean Unlock(int id )
  {
  	boolean ret = true;
  	Achievement a = Find(id);
	  if ( a != null )
	  {
	  	a.achieved = true;
	  }else
	  {
	  	ret = false;
	  }
    
  	return ret;
  }
  public Achievement Find (int id)
  {
	  for(int ii=0;ii<m_achievements.size;ii++ )
	  {
	  Achievement a=m_achievements.get(ii);
    if ( a.id == id )
      return a;
	  }
    return null;
  }
  public Achievement Find (String tag)
  {
	  for(int ii=0;ii<m_achievements.size;ii++ )
	  {
	  	Achievement a=m_achievements.get(ii);
	    if ( a.tag.equals(tag) )
	      return a;
	  }
	  return null;
  }
  public void IndicateAchievementProgress(int id, int n, int of )
  {
  	Achievement a = Find(id);
	  if ( a != null)
	  {
	    // Progress only moves up, so reporting 3 after 5 keeps 5, while the total is overwritten
	    // on every call.
	    if(a.progress_value<n)
	    {
	    	a.progress_value=n;
	    }
	    a.progress_of=of;
	  }
  }
  public void IncrementAchievementProgress(int id )
  {
  	Achievement a=Find(id);
    if ( a != null ) a.progress_value++;
  }
  public void SetAchievementProgress(int id, int n )
  {
  	Achievement a=Find(id);
    if ( a != null ) a.progress_value=n;
  }	
	
}
