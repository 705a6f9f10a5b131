package com.zaldelix.brakeindicatortrial;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * CanvasThreadBRT Поток рисования
 */
public class CanvasThreadBRT extends Thread
{
	
	private SurfaceHolder _surfaceHolder;			// Поверхность
	private PanelBRT _panel;							// Панель
	private volatile boolean _run = false;					// Запущен ли процесс
	
	/**
	 * Конструктор
	 * @param surfaceHolder
	 * @param panel
	 */
	public CanvasThreadBRT(SurfaceHolder surfaceHolder, PanelBRT panel)
	{
		_surfaceHolder = surfaceHolder;
		_panel = panel;		}
	
	/**
	 * Запуск или остановка потока
	 * @param run
	 */
	public void setRunning(boolean run)
	{
		_run = run;	}
	
	
	@Override
	public void run()
	{
		Canvas c;
		while (_run)
		{
			c = null;
			try
			{
				// подготавливаем Canvas для рисования
				c = _surfaceHolder.lockCanvas(null);
				synchronized (_surfaceHolder)
				{
					// собственно рисуем
					_panel.doDraw(c);
				}
			}
			catch (Exception e)	{}				
			finally
			{
				// разблокируем Canvas
				if (c != null)
				{_surfaceHolder.unlockCanvasAndPost(c);} }
								
		} // while
	}//run 
	
	
}
