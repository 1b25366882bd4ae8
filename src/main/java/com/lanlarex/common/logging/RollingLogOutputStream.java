package com.lanlarex.common.logging;

import com.integpg.system.JANOS;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Keeps the log under _maxFileSize by dropping the file's first 4096 bytes when a write would pass
 * it.
 */
class RollingLogOutputStream extends LogOutputStream
{
	public RollingLogOutputStream(String filename) throws FileNotFoundException
	{
		super(filename);
		
		// A leftover backup means an earlier roll stopped midway, so resolve it before any
		// writing.
		if(_bakFile.exists())
		{
			if(_file.exists()) // was left in here from a failed rollover operation
			{
				JANOS.syslog("removing orphaned "+_bakFile.getPath()+" file left during rolling log logic");
				_bakFile.delete();
			}
			else
			{
				// Only the backup survived, so it becomes the log file again.
				JANOS.syslog("saved orphaned "+_bakFile.getPath()+" file left during rolling log logic");
				_bakFile.renameTo(_file);
			}
		}
	}
	
	@Override
	protected int preWrite(byte[] bytes, int off, int len) throws IOException
	{
		// Rolls before the write, so the new bytes land in the trimmed file.
		if(_maxFileSize < _file.length() + len)
		{
			rollFile();
		}
		return 0; // no bytes prempted
	}
	
	private void rollFile() throws IOException
	{
		long startTime=System.currentTimeMillis(); 
		_file.renameTo(_bakFile);
		// Copies back everything after the first 4096 bytes, starting at the next full line.
		copyfile(_bakFile, 4096, _file, 0);
		_bakFile.delete();
		long elapsedTime=System.currentTimeMillis()-startTime;
		System.out.println(String.format("took %d to roll %s",elapsedTime,_file.getPath()));
	}

	private void copyfile(File srcFile, int srcPos, File dstFile, int dstPos) throws IOException
	{
		RandomAccessFile in=null;
		RandomAccessFile out=null;

		synchronized(_file) // don't allow writes to happen while we roll the file
		{
			try
			{
				boolean firstWrite=true;
				in=new RandomAccessFile(srcFile,"r");
				in.seek(srcPos);
				out=new RandomAccessFile(dstFile,"rw");
				out.seek(dstPos);
	
				byte[] buf=new byte[32768];
				int len;
				while((len=in.read(buf,0,buf.length))>0)
				{
					int pos=0;
					if(firstWrite) // jump to first new line character if just starting (trying to roll on entire lines)
					{
						firstWrite=false;
						for(int i=0;i<len;++i)
						{
							if('\n'==buf[i]) // treat new line character as start of the buffer
							{
								pos=i+1;
								break;
							}
						}
					}
					// Later buffers go out whole; a first buffer with no newline is also kept
					// whole.
					out.write(buf,pos,len-pos);
				}
			}
			catch(Exception ex)
			{
				System.err.println("Error copying file "+srcFile.getPath()+" to "+dstFile.getPath()+": "+ex.toString());
			}
			finally
			{
				if(null!=in)
				{
					in.close();
				}
				if(null!=out)
				{
					out.close();
				}
			}
		}
	}
	
}
