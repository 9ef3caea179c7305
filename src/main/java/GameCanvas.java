/*
 * Runs a board game of human against CPU on a timer-driven canvas: paint copies a prebuilt back
 * buffer, draws the board and overlays, and on each frame advances a state machine through splash,
 * intro, menus, instructions, turns and results. keyPressed only records a remapped key code in
 * pendingKey and repaints; paint and updateState read that code and set it back to -1 when they
 * act on it. board holds the grid and move logic, effects shows numbered banners that pause the
 * state machine while they run, and ticker holds the frame and step counters that all timing and
 * blinking read. paint relies on the sprites, back buffer and collaborators that init creates.
 */
import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends GameScreen {

	/**
	 * Start value for seed, and the value nextSeed falls back to whenever the generator reaches
	 * zero.
	 */
	static final int SEED_START = 313210061;

	/**
	 * Slot indices into sprites; init fills slot i from the image resource named i+1, so
	 * SPRITE_FONT comes from "8".
	 */
	static final int		MAX_SPRITE_SLOTS	= 9;

	static final int
		SPRITE_HUMAN		= 0,
		SPRITE_CPU			= 1,
		SPRITE_TOWERS		= 2,
		SPRITE_FRAME		= 3,
		SPRITE_CURSOR		= 4,
		SPRITE_SCORE		= 5,
		SPRITE_TOP_SCORE	= 6,
		SPRITE_FONT			= 7,
		SPRITE_MENU			= 8;

	CountermoveDemo		app;
	/**
	 * Replaced on each startTimer call, and cancelled then cleared by the quit menu entry.
	 */
	public Timer		frameTimer;
	/**
	 * Never scheduled itself; its frames counter rises in paint and is reset at each timed phase,
	 * while step is reset less often and drives slower alternations such as the menu score swap.
	 */
	public RepaintTask	ticker;
	/**
	 * While its tickTimer returns true, paint skips updateState, so the game waits for the banner
	 * to finish.
	 */
	public NumberBanner	effects;
	public ReversiEngine	board;
	public CheatCode	cheats;

	/**
	 * Holds only the splash or the background and frame; paint copies it whole each frame and
	 * draws everything else over that copy, so only drawSplash and drawBackground write to it.
	 */
	Graphics			backBuffer;
	Image				backImage;
	Image				sprites[] = new Image[MAX_SPRITE_SLOTS];

	/**
	 * advanceSeed mixes in every frame and key press, so the sequence nextSeed gives depends on
	 * play timing and input.
	 */
	protected int seed = SEED_START;

	/**
	 * Last key code, -1 when none; after keyPressed remaps it, 14 confirms, 10 to 13 are
	 * directions and 16 backs out.
	 */
	int		pendingKey		= -1;

	static final int
		KEY_NONE			= 0,
		KEY_FIRE			= 1,
		KEY_ALT				= 2;

	/**
	 * delayFrames times the CPU pauses and countdownFrames the human move blink, both in ticks;
	 * scoreShown counts up toward scoreTarget; savedLevel is the start stage offered in options,
	 * bounded by app.scores for the current difficulty; scriptLine, scriptChar and scriptWait walk
	 * the intro and help pages.
	 */
	int 
			state				= 0,
			delayFrames,
			countdownFrames,
			scoreTarget 		= 0,
			scoreShown 			= 0,
			currentLevel 		= 0,
			savedLevel 			= 0,
			difficulty 			= 1,
			menuPage 			= 0,
			menuCursor 			= 0,
			scriptLine 			= 0,
			scriptChar 			= 0,
			scriptWait 			= 0;

	/**
	 * introDone makes any later visit to the intro end after its first page.
	 */
	boolean lightOn 			= true,
			playerWon 			= false,
			introDone 			= false,
			confirmQuit 		= false;

	
	/**
	 * States 0 to 5 are the in-game ones; keyPressed offers the quit dialog only within that
	 * range, so their order matters.
	 */
	static final int 
			STATE_NEXT_TURN		= 0,
			STATE_PICK			= 1,
			STATE_MOVE			= 2,
			STATE_RESOLVE		= 3,
			STATE_CPU_WAIT		= 4,
			STATE_CPU_MOVE		= 5,
			STATE_RESULT		= 6,
			STATE_CLOSING_PAGE	= 7,
			STATE_MAIN_MENU		= 8,
			STATE_INSTRUCTIONS	= 9,
			STATE_INTRO			= 10,
			STATE_SPLASH		= 11,
			STATE_LOAD			= 12;

	/**
	 * MENU_START to MENU_QUIT match the menuCursor rows on menu page 0.
	 */
	static final int
		MENU_START			= 0,
		MENU_OPTIONS		= 1,
		MENU_HELP			= 2,
		MENU_QUIT       	= 3,
		MENU_LEVEL_SEL		= 4,
		MENU_DIFF_SEL       = 5,
		MENU_STAGE_SEL		= 6,
		MENU_SOUND_SEL		= 7,
		MENU_BACK_SEL		= 8,
		MENU_EXTRA			= 9,
		MENU_EXTRA2			= 10,
		MENU_EXTRA3			= 11;

	static final int
		BOARD_MARGIN		= 6,
		CELL_GAP    		= 4,
		SPRITE_ROWS			= 6,
		TEXT_LINE_H			= 24,
		CELL_W				= 16,
		CELL_H				= 20,
		FRAME_LIMIT			= 60,
		HUD_Y				= 25;

	/**
	 * stepCounter is zeroed whenever a human or CPU move starts.
	 */
	int	stepCounter, spareCounter;

	/**
	 * Applies the initial backlight setting; everything else waits for init.
	 */
	GameCanvas( CountermoveDemo app ) {
		super();
		this.app = app;
		setBacklight( lightOn );
	}

	public final void init() {
		// Sprites must load before drawBackground, which draws the frame sprite. Any failure here is
		// swallowed and leaves later slots and the back buffer unset.
		try {
			for ( int i = 0; i < MAX_SPRITE_SLOTS; i++ ) {
				sprites[ i ] = loadImage( "" + ( i + 1 ) );
			}
			backImage = Image.createImage( getScreenMetric( 0 ), getScreenMetric( 1 ) );
			backBuffer = backImage.getGraphics();

			drawBackground();
		}
		catch ( Exception e ) {};
		
		cheats = new CheatCode();
		board = new ReversiEngine( this );
		effects = new NumberBanner( this );
        ticker = new RepaintTask(this);
		// The splash comes first, and ticker.resetFrames starts its 25-frame timeout from here.
		state = STATE_SPLASH;
		drawSplash();
		ticker.resetFrames();

		startTimer();
		
	}
	
	public final void startTimer() {
        // Ticks every 100 ms, so frame counts elsewhere are tenths of a second. A cancelled Timer
        // and a scheduled task can't be scheduled again, so each start (again after pauseApp)
        // takes new ones; the frame counts stay on ticker.
        frameTimer = new Timer();
        frameTimer.schedule( new RepaintTask( this ), 100L, 100L );
	}

	/**
	 * Fills the whole back buffer with one colour and places the splash pieces around the point
	 * given by metrics 2 and 3, using two lower pieces when metric 0 is at least 128 and one piece
	 * otherwise.
	 */
	public final void drawSplash() {
		int
			yOff1 = 0,
			yOff2 = 0;

		backBuffer.setColor( 0x333b46 );
		backBuffer.setClip( 0, 0, getScreenMetric( 0 ), getScreenMetric( 1 ) );
		backBuffer.fillRect( 0, 0, getScreenMetric( 0 ), getScreenMetric( 1 ) );

		if ( getScreenMetric( 0 ) >= 128 ) {
			yOff1 = getScreenMetric( 3 ) - 42;
			yOff2 = getScreenMetric( 3 ) + 21;
		} else {
			yOff1 = getScreenMetric( 3 ) - 29;
			yOff2 = getScreenMetric( 3 ) + 17;
		}

		drawImageAt( "splash1", getScreenMetric( 2 ) - 36, yOff1 );

		if ( getScreenMetric( 0 ) >= 128 )	{
			drawImageAt( "splash2", getScreenMetric( 2 ) - 63, yOff2 );
			drawImageAt( "splash3", getScreenMetric( 2 ) - 63 + 33, yOff2 );
		}
		else {
			drawImageAt( "splash3", getScreenMetric( 2 ) - 46, yOff2 );
		}
	}

	/**
	 * Each call loads the image again through loadImage and draws it with its top-left corner at
	 * x, y on the back buffer.
	 */
	public final void drawImageAt( String resName, int x, int y ) {
		Image img = loadImage( resName );
		backBuffer.drawImage( img, x, y, Graphics.LEFT | Graphics.TOP );
	}

	public final void drawBackground() {
		// The background set changes every five levels and cycles through five sets: level 7 gives
		// (7 / 5) % 5 + 1 = 2, so pieces bg2_1 to bg2_7, and level 27 wraps back to bg1_.
		String bgName = "bg" + ( ( currentLevel / 5 ) % 5 + 1 ) + "_";

		switch ( getScreenSizeClass() ) {
			case 1:
			case 0:
				// Small art is 128 wide and centred, so a width of 96 gives an x offset of -16.
				// Pieces stack upward from the bottom edge, with piece 7 lowest and pieces 6 and 5
				// added only on screens taller than 80 and 128.
				int
					startOffX	= -( 128 - getScreenMetric( 0 ) ) / 2,
					screenStartY = 0;
				
				if ( getScreenMetric( 1 ) <= 65 ) {
					screenStartY = getScreenMetric( 1 ) - 72;
				} else {
					screenStartY = getScreenMetric( 1 ) - 80;
				}
				
				drawImageAt( bgName + "7", startOffX, screenStartY );
				
				if ( getScreenMetric( 1 ) > 80 ) {
					drawImageAt( bgName + "6", startOffX, screenStartY - 48 );
					if ( getScreenMetric( 1 ) > 128 ) drawImageAt( bgName + "5", startOffX, screenStartY - 80 );
				}

				break;
				
			default:
				// Large art is 176 by 208, centred horizontally and anchored to the bottom edge,
				// so on a 176 by 208 screen it starts at 0, 0 and the seven pieces tile it at
				// fixed offsets.
				int
					largeOffX = -( 176 - getScreenMetric( 0 ) ) / 2,
	    	        largeStartY = getScreenMetric( 1 ) - 208;

	    	    drawImageAt( bgName + "1", largeOffX, largeStartY );
	    	    drawImageAt( bgName + "2", largeOffX, largeStartY + 28 );
	    	    drawImageAt( bgName + "3", largeOffX + 152, largeStartY + 28 );
	    	    drawImageAt( bgName + "4", largeOffX, largeStartY + 188 );
	    	    drawImageAt( bgName + "5", largeOffX + 24, largeStartY + 28 );
	    	    drawImageAt( bgName + "6", largeOffX + 24, largeStartY + 60 );
	    	    drawImageAt( bgName + "7", largeOffX + 24, largeStartY + 108 );

				break;
		}

		// The frame sprite is drawn last so it sits over the background pieces.
		backBuffer.drawImage( sprites[ SPRITE_FRAME ], getScreenMetric( 12 ), getScreenMetric( 13 ), Graphics.LEFT | Graphics.TOP );
	}

	/**
	 * Tries the resource with the screen-size suffix first, then the plain name; every exception
	 * is caught, so the result is null when both fail.
	 */
	public final Image loadImage( String resName ) {
		Image t = null;

		try {
			t = Image.createImage( "/" + resName + getScreenSizeSuffix() + ".png" );
		}
		catch ( Exception e ) {};

		if ( t == null ) {
			try {
				t = Image.createImage( "/" + resName + ".png" );
			}
			catch ( Exception e ) {};
		}

		return t;
	}

	/**
	 * board.onState(0) runs with the state already at STATE_NEXT_TURN. A full reset returns to
	 * level 0 and to the intro or the main menu from the first page; a partial one keeps the level
	 * and plays on from STATE_NEXT_TURN after banner 0. Both redraw the back buffer, because the
	 * level picks the background set.
	 */
	public void resetGame( boolean fullReset ) {
		if ( fullReset ) {
			currentLevel = 0;
		}
		pendingKey = -1;
		state = STATE_NEXT_TURN;
		menuCursor = 0;
		board.onState( 0 );
		if ( fullReset ) {
			// isSupported() decides whether the intro pages come before the main menu.
			state = isSupported() ? STATE_INTRO : STATE_MAIN_MENU;
			menuPage = 0;
			scriptLine = 0;
			
			ticker.resetStep();
		} else {
			effects.show( 0 );
		}
		
		drawBackground();
	}

	protected final void paint( Graphics g ) {
    	// Adds 124 to the seed on every frame.
    	advanceSeed( 1 );

    	// While the quit question is shown, the counters and the state machine freeze, so nothing
    	// moves under the dialog.
    	if ( !confirmQuit ) {
    		ticker.frames++;
    		ticker.step++;
    		if ( !effects.tickTimer() ) {
				updateState();
			}
		}
		g.drawImage( backImage, 0, 0, Graphics.LEFT | Graphics.TOP );

		// The splash ends on any key or once more than 25 frames have passed since init reset the
		// counter.
		if ( state == STATE_SPLASH ) {			
			if ( pendingKey != -1 || ticker.frames > 25 ) {
				resetGame( true );
			}
			pendingKey = -1;
			return;
		}
		// Tile drawing
		int px = 0;
		int py = 0;
		int boardStartX = getScreenMetric( 14 );
		int boardStartY = getScreenMetric( 15 );
		int cellWidth = getScreenMetric( 16 );
		int cellHeight = getScreenMetric( 17 );
		// Tiles 5 to 9 are rows of the towers strip, and tile - tileMinDif picks the row.
		int tileMinDif = 5;
		
		int tile = 0;
		// board is indexed [col][line]. Value 1 draws the human sprite and -1 the CPU sprite; a
		// value v of 2 or more becomes tile v + 3, capped at 9, so 2 shows strip row 0 and
		// anything from 6 up shows row 4. Empty cells show the move in play: tile 3 steady while
		// picking, tile 3 blinking while the human move plays out, and tile 4 blinking at the
		// CPU's chosen move.
		for ( int line = 0; line < 8; line++ ) {
			for ( int col = 0; col < 8; col++ ) {
				tile = 0;
				if ( board.board[col][line] != 0 ) {
					if ( board.board[col][line] == 1 ) {
						tile = 1;
					} else if ( board.board[col][line] == -1 ) {
						tile = 2;
					} else {
						tile = (board.board[col][line] - 2) + tileMinDif;
					}
					if ( tile > 9 ) {
						tile = 9;
					}
				} else if ( state == STATE_PICK ) {
					if ( col == board.moveRows[board.candidateIndex] && line == board.moveCols[board.candidateIndex] ) {
						tile = 3;
					}
				} else if ( state == STATE_MOVE ) {
					// (frames & 4) == 0 holds for four ticks and then fails for four, which makes
					// the blink.
					if ( col == board.moveRows[board.candidateIndex] && line == board.moveCols[board.candidateIndex] && ( ticker.frames & 4 ) == 0 ) {
						tile = 3;
					}
				} else if ( state == STATE_CPU_MOVE ) {
					if ( col == board.moveRows[board.moveOrder[board.candidateIndex]] && line == board.moveCols[board.moveOrder[board.candidateIndex]] && ( ticker.frames & 4 ) == 0 ) {
						tile = 4;
					}
				}
				if ( tile != 0 ) {
					// Cells step by one pixel less than their size, so neighbours share an edge
					// line. Clipping to the cell lets the towers strip, shifted up by whole cell
					// heights, show just one row.
					px = boardStartX + col * ( cellWidth - 1 );
					py = boardStartY + line * ( cellHeight - 1 );
					
					g.setClip(px, py, cellWidth, cellHeight);
					switch ( tile ) {
						case 1:
							g.drawImage(sprites[SPRITE_HUMAN], px, py, Graphics.LEFT | Graphics.TOP);
							break;
						case 2:
							g.drawImage(sprites[SPRITE_CPU], px, py, Graphics.LEFT | Graphics.TOP);
							break;
						case 3:
							g.drawImage(sprites[SPRITE_HUMAN], px, py, Graphics.LEFT | Graphics.TOP);
							break;
						case 4:
							g.drawImage(sprites[SPRITE_CPU], px, py, Graphics.LEFT | Graphics.TOP);
							break;
						default:
							g.drawImage(sprites[SPRITE_TOWERS], px, py - ( tile - tileMinDif ) * cellHeight, Graphics.LEFT | Graphics.TOP);
							break;
					}
				}
			}
		}

		// The dialog reads raw code 15 because keyPressed returns before remapping while
		// confirmQuit is set; 16 cancels, and 15 clears the score and banner and does a full
		// reset.
		if ( confirmQuit ) {
			drawTextCentered( g, getScreenMetric( 76 ), "ARE YOU SURE" );
			drawTextCentered( g, getScreenMetric( 77 ), "YOU WANT TO" );
			drawTextCentered( g, getScreenMetric( 78 ), "ABORT THE" );
			drawTextCentered( g, getScreenMetric( 79 ), "CURRENT GAME?" );
			drawText( g, getScreenMetric( 80 ), getScreenMetric( 82 ), "YES" );
			drawTextRight( g, getScreenMetric( 81 ), getScreenMetric( 82 ), "NO" );
			if ( pendingKey == 16 ) {
				confirmQuit = false;
				pendingKey = -1;
			} else if ( pendingKey == 15 ) {
				confirmQuit = false;
				pendingKey = -1;
				scoreShown = 0;
				scoreTarget = 0;
				effects.show( -1 );
				resetGame( true );
			}
			return;
		}

		// The cursor blinks on the same four-tick rhythm and sits inside the cell at the offset
		// given by metrics 18 and 19.
		if ( state == STATE_PICK && ( ticker.frames & 4 ) == 0 ) {
			int px2 = board.moveRows[board.candidateIndex];
			int py2 = board.moveCols[board.candidateIndex];
			g.setClip( 0, 0, getScreenMetric( 0 ), getScreenMetric( 1 ) );
			g.drawImage( sprites[ SPRITE_CURSOR ], getScreenMetric( 14 ) + px2 * ( getScreenMetric( 16 ) - 1 ) + getScreenMetric( 18 ), getScreenMetric( 15 ) + py2 * ( getScreenMetric( 17 ) - 1 ) + getScreenMetric( 19 ), Graphics.LEFT | Graphics.TOP );
		}
		
		effects.paintBanner( g );
		
    	g.setClip( 0, 0, getScreenMetric( 0 ), getScreenMetric( 1 ) );
		
		// The score line shows only when metric 1 is at least 80; on the main menu it swaps to the
		// top score whenever bit 6 of step is set, which is 64 of every 128 steps.
		if ( getScreenMetric( 1 ) >= 80 ) {
			if ( state != STATE_INSTRUCTIONS ) {
				if ( ( ticker.step & 64 ) != 0 && state == STATE_MAIN_MENU ) {
					g.drawImage( sprites[ SPRITE_TOP_SCORE ], getScreenMetric( 29 ), getScreenMetric( 26 ), Graphics.LEFT | Graphics.TOP );
					drawNumber( g, getScreenMetric( 27 ), getScreenMetric( 28 ), app.lastScore );
				} else {
					g.drawImage( sprites[ SPRITE_SCORE ], getScreenMetric( 25 ), getScreenMetric( 26 ), Graphics.LEFT | Graphics.TOP );
					drawNumber( g, getScreenMetric( 27 ), getScreenMetric( 28 ), scoreShown );
				}
			}
		}

		// Overlay text blocks
		if ( state == STATE_RESULT ) {
			// The side with the higher count blinks on eight-tick halves while the other stays
			// steady; on a tie both stay steady.
			if ( board.whiteCount <= board.balance || ( ticker.frames & 8 ) == 0 ) {
				drawText( g, getScreenMetric( 30 ), getScreenMetric( 32 ), "YOU" );
				drawNumber( g, getScreenMetric( 31 ), getScreenMetric( 32 ), board.whiteCount );
			}
			
			if ( board.balance <= board.whiteCount || ( ticker.frames & 8 ) == 0 ) {
				drawText( g, getScreenMetric( 30 ), getScreenMetric( 33 ), "CPU" );
				drawNumber( g, getScreenMetric( 31 ), getScreenMetric( 33 ), board.balance );
			}
			
			// On fire, when the player did not win and isSupported() is false, the record is saved
			// and resetGame gets true only if the CPU won, so a tie plays again at the same level.
			// Otherwise playerWon is noted and the level advances.
			if ( pendingKey == 14 ) {
				effects.show( -1 );
				if ( board.whiteCount <= board.balance && !isSupported() ) {
					app.saveRecord();
				} else {
					if (board.whiteCount > board.balance) {
						playerWon = true;
					} else {
						playerWon = false;
					}
					currentLevel++;
					// Once the level reaches 1 it goes back to 0 and play moves to the closing
					// page with banner 12, or banner -1 after a loss when isSupported() holds;
					// saving and returning here skip the reset below.
					if ( currentLevel >= 1 ) {
						currentLevel = 0;
						resetGame( false );

						if ( isSupported() ) {
							effects.show( playerWon ? 12 : -1 );
						} else {
							effects.show( 12 );
						}
						ticker.resetFrames();
						state = STATE_CLOSING_PAGE;
						pendingKey = -1;

						app.saveRecord();
						
						return;
					} else if ( currentLevel > app.scores[difficulty] ) {
						savedLevel = app.scores[difficulty] = currentLevel;
					}

					app.saveRecord();
				}
				resetGame( board.balance > board.whiteCount );
			}
		} else if ( state == STATE_CLOSING_PAGE ) {
			// The message depends on playerWon when isSupported() holds and on difficulty
			// otherwise; fire then does a full reset.
			if ( isSupported() ) {
				if ( playerWon ) {
					drawTextCentered( g, getScreenMetric( 56 ), "THANK-YOU FOR" );
					drawTextCentered( g, getScreenMetric( 57 ), "PLAYING!" );
					drawTextCentered( g, getScreenMetric( 58 ), "BUY THE FULL" );
					drawTextCentered( g, getScreenMetric( 59 ), "VERSION AT" );
					drawTextCentered( g, getScreenMetric( 60 ), "`DEVSTUDIO.EXAMPLE`" );
				} else {
					drawTextCentered( g, getScreenMetric( 68 ), "BETTER LUCK" );
					drawTextCentered( g, getScreenMetric( 69 ), "NEXT TIME!" );
					drawTextCentered( g, getScreenMetric( 70 ), "BUY THE FULL" );
					drawTextCentered( g, getScreenMetric( 71 ), "VERSION AT" );
					drawTextCentered( g, getScreenMetric( 72 ), "`DEVSTUDIO.EXAMPLE`" );
				}
			} else {
				if ( difficulty == 0 ) {
					drawTextCentered( g, getScreenMetric( 50 ), "THAT WAS A" );
					drawTextCentered( g, getScreenMetric( 51 ), "LITTLE TOO EASY" );
					drawTextCentered( g, getScreenMetric( 52 ), "WASN`T IT?" );
					drawTextCentered( g, getScreenMetric( 53 ), "NOW TRY THE NEXT" );
					drawTextCentered( g, getScreenMetric( 54 ), "DIFFICULTY" );
					drawTextCentered( g, getScreenMetric( 55 ), "SETTING!" );
				} else if ( difficulty == 1 ) {
					drawTextCentered( g, getScreenMetric( 56 ), "YOU GOT THROUGH" );
					drawTextCentered( g, getScreenMetric( 57 ), "ALL 20 LEVELS!" );
					drawTextCentered( g, getScreenMetric( 58 ), "HOW ABOUT" );
					drawTextCentered( g, getScreenMetric( 59 ), "TRYING TO DO IT" );
					drawTextCentered( g, getScreenMetric( 60 ), "AGAIN ON THE" );
					drawTextCentered( g, getScreenMetric( 61 ), "HARD LEVEL?" );
				} else {
					drawTextCentered( g, getScreenMetric( 62 ), "YOU PLAYED" );
					drawTextCentered( g, getScreenMetric( 63 ), "THROUGH ALL" );
					drawTextCentered( g, getScreenMetric( 64 ), "LEVELS ON THE" );
					drawTextCentered( g, getScreenMetric( 65 ), "HARDEST SETTING" );
					drawTextCentered( g, getScreenMetric( 66 ), "THAT WAS SOME" );
					drawTextCentered( g, getScreenMetric( 67 ), "GREAT PLAY!" );
				}
			}
			if ( pendingKey == 14 ) {
				effects.show( -1 );
				resetGame( true );
				ticker.resetFrames();
			}
		} else if ( state == STATE_MAIN_MENU ) {
	        // Draw menu
	        g.setClip( 0, 0, getScreenMetric( 0 ), getScreenMetric( 1 ) );
	        g.drawImage( sprites[ SPRITE_MENU ], getScreenMetric( 34 ), getScreenMetric( 35 ), Graphics.LEFT | Graphics.TOP );
	        // Cursor x and base y come from different metrics on each page, and each row moves it
	        // down by metric 49.
	        g.drawImage( sprites[ SPRITE_CURSOR ], ( menuPage == 0	? getScreenMetric( 47 ) : getScreenMetric( 48 ) ), ( menuPage == 0 ? ( getScreenMetric( 37 ) + 2 + getScreenMetric( 49 ) * menuCursor ) : ( getScreenMetric( 43 ) + 2 + getScreenMetric( 49 ) * menuCursor ) ), Graphics.LEFT | Graphics.TOP );
	        switch ( menuPage ) {
	            case 0:
	                drawText( g, getScreenMetric( 36 ), getScreenMetric( 37 ), "START GAME" );
	                drawText( g, getScreenMetric( 36 ), getScreenMetric( 38 ), "OPTIONS" );
	                drawText( g, getScreenMetric( 36 ), getScreenMetric( 39 ), "INSTRUCTIONS" );
	                drawText( g, getScreenMetric( 36 ), getScreenMetric( 40 ), "QUIT" );
	                break;
	            case 1:
	                String names[] = { "EASY", "MEDIUM", "HARD" };
					// The stage label splits savedLevel into groups of five counted from 1, so
					// savedLevel 7 reads 2-3.
					String num = ( ( savedLevel / 5 ) + 1 ) + "-" + ( ( savedLevel % 5 ) + 1 );
					drawText( g, getScreenMetric( 41 ), getScreenMetric( 43 ), "LEVEL" );
	                drawText( g, getScreenMetric( 42 ) - textWidth( names[ difficulty ] ), getScreenMetric( 43 ), names[ difficulty ] );
	                drawText( g, getScreenMetric( 41 ), getScreenMetric( 44 ), "STAGE" );
	                drawText( g, getScreenMetric( 42 ) - textWidth( num ), getScreenMetric( 44 ), num );
	                drawText( g, getScreenMetric( 41 ), getScreenMetric( 45 ), "LIGHT" );
	                drawText( g, getScreenMetric( 42 ) - textWidth( ( lightOn ? "ON" : "OFF" ) ), getScreenMetric( 45 ), ( lightOn ? "ON" : "OFF" ) );
	                
	                drawText( g, getScreenMetric( 41 ), getScreenMetric( 46 ), "BACK" );
	                break;
	        }

	        // Menu logic
	        if ( pendingKey == 10 ) {
	            menuCursor--;
	            pendingKey = -1;
	        } else if ( pendingKey == 11 ) {
	            menuCursor++;
	            pendingKey = -1;
	        } else if ( pendingKey == 14 || pendingKey == 12 || pendingKey == 13 ) {
	            switch ( menuPage ) {
	                case 0:
	                    if ( pendingKey == 14 ) {
		                    switch ( menuCursor ) {
		                        case MENU_START:
		                            scoreShown = 0;
		                            scoreTarget = 0;
		                            // Starts from the chosen stage with the score zeroed, through
		                            // a partial reset so the intro is not shown.
		                            currentLevel = savedLevel;
		                            resetGame( false );
		                            break;
		                        case MENU_OPTIONS:
		                            menuPage = 1;
		                            menuCursor = 0;
		                            break;
		                        case MENU_HELP:
		                            state = STATE_INSTRUCTIONS;
		                            scriptWait = scriptChar = scriptLine = 0;
		                            break;

		                        case MENU_QUIT:
		                            // Stops the timer before destroying the app; the return skips
		                            // the cursor wrap below.
		                            frameTimer.cancel();
		                            frameTimer = null;
		                            app.destroyApp( false );
		                            return;
		                    }
	                    }
	                    break;

	                case 1:
	                    switch ( menuCursor ) {
	                        case 0:
	                            // 12 steps the difficulty down and 13 or 14 steps it up, wrapping
	                            // within 0 to 2; a saved stage beyond the new difficulty's entry
	                            // in app.scores falls back to 0.
	                            difficulty += pendingKey == 12 ? -1 : 1;
								
	                            if ( difficulty > 2 ) {
	                                difficulty = 0;
	                            }
	                            if ( difficulty < 0 ) {
	                                difficulty = 2;
	                            }
	                            if ( savedLevel > app.scores[ difficulty ] ) {
	                                savedLevel = 0;
	                            }
	                            break;
	                        case 1:
	                            // The stage wraps within 0 to app.scores[difficulty]: with 3
	                            // stored, stepping up from 3 gives 0 and stepping down from 0
	                            // gives 3.
	                            savedLevel += pendingKey == 12 ? -1 : 1;
	                            if ( savedLevel > app.scores[ difficulty ] ) {
	                                savedLevel = 0;
	                            }
	                            if ( savedLevel < 0 ) {
	                                savedLevel = app.scores[ difficulty ];
	                            }
	                            break;
	                        case 2:
	                            // Any of the three action codes toggles the light.
	                            lightOn = !lightOn;
	                            setBacklight( lightOn );
	                            break;
	                        case 3:
	                            // Only fire leaves the options page.
	                            if ( pendingKey == 14 ) {
	                                menuPage = 0;
	                                menuCursor = 0;
	                            }
	                            break;
	                    }
	                    break;
	            }
	            pendingKey = -1;
	        }
	        // Both pages have four rows, so the cursor wraps within 0 to 3.
	        if ( menuCursor < 0 ) {
				menuCursor = 3;
			}
	        if ( menuCursor > 3 ) {
				menuCursor = 0;
			}
	    } else if ( state == STATE_INSTRUCTIONS ) {
			// Pages starting with a digit are scripted board demos: each digit is a command,
			// a space ends the commands for this frame and a '0' at the cursor ends the page.
			if ( HELP_TEXT_FULL[scriptLine][0].charAt( 0 ) >= '0' && HELP_TEXT_FULL[scriptLine][0].charAt( 0 ) <= '9' ) {
				// scriptWait, set to 10 by command '5', holds the script for that many frames.
				if ( scriptWait > 0 ) {
					scriptWait--;
				} else {
					if ( HELP_TEXT_FULL[scriptLine][0].charAt( scriptChar ) == '0' ) {
						scriptLine++;
						scriptWait = scriptChar = 0;
					} else {
						for(;;) {
							if ( HELP_TEXT_FULL[scriptLine][0].charAt( scriptChar ) == ' ' ) {
					            scriptChar++;
								break;
							} else {
								switch(HELP_TEXT_FULL[scriptLine][0].charAt(scriptChar)) {
					                case '0':
					                	scriptChar++;
										pendingKey = 14;
					                    break;
									case '1':
										scriptChar++;
					                    board.clearGrid( board.board );
					                    break;
									case '2':
										scriptChar++;
										int setFreeX = HELP_TEXT_FULL[scriptLine][0].charAt( scriptChar ) - '0';
										scriptChar++;
										int setFreeY = HELP_TEXT_FULL[scriptLine][0].charAt( scriptChar ) - '0';
										scriptChar++;
										board.board[ setFreeX ][ setFreeY ] = 0;
										break;
									case '3':
										scriptChar++;
										int setHumanX = HELP_TEXT_FULL[scriptLine][0].charAt( scriptChar ) - '0';
										scriptChar++;
										int setHumanY = HELP_TEXT_FULL[scriptLine][0].charAt( scriptChar ) - '0';
										scriptChar++;
										board.board[ setHumanX ][ setHumanY ] = 1;
										break;
									case '4':
										scriptChar++;
										int setCpuX = HELP_TEXT_FULL[scriptLine][0].charAt( scriptChar ) - '0';
										scriptChar++;
										int setCpuY = HELP_TEXT_FULL[scriptLine][0].charAt( scriptChar ) - '0';
										scriptChar++;
										board.board[ setCpuX ][ setCpuY ] = -1;
										break;
										
									case '5':
										scriptChar++;
										scriptWait = 10;
										break;
										
					                case '6':
										scriptChar++;
										// '6' restarts frames, so a blink command after it lasts
										// 16 frames from this point.
										ticker.resetFrames();
					                    break;
										
									// '7xy' and '8xy' blink a piece. While frames is under 16,
									// scriptChar moves back four onto the space before the
									// command, so the loop meets that space, ends the frame and
									// runs the same command again next frame; with '7' at index 5,
									// reading ends at 8 and 8 - 4 = 4. After 16 frames the script
									// goes on.
									case '7':
										scriptChar++;
										int blinkHumanX = HELP_TEXT_FULL[scriptLine][0].charAt( scriptChar ) - '0';
										scriptChar++;
										int blinkHumanY = HELP_TEXT_FULL[scriptLine][0].charAt( scriptChar ) - '0';
										scriptChar++;
										board.board[ blinkHumanX ][ blinkHumanY ] = ( ticker.frames & 4 ) == 0 ? 1 : 0;
										if ( ticker.frames < 16 ) {
											scriptChar -= 4;
										}
										break;
										
									case '8':
										scriptChar++;
										int blinkCpuX = HELP_TEXT_FULL[scriptLine][0].charAt( scriptChar ) - '0';
										scriptChar++;
										int blinkCpuY = HELP_TEXT_FULL[scriptLine][0].charAt( scriptChar ) - '0';
										scriptChar++;
										board.board[ blinkCpuX ][ blinkCpuY ] = ( ticker.frames & 4 ) == 0 ? -1 : 0;
										if ( ticker.frames < 16 ) {
											scriptChar -= 4;
										}
										break;
					            }
					        }
					    }
					}
				}
			} else {
				// Draw static text
				int lineY = getScreenMetric( 73 );
				// Lines run until an empty string: '-' adds a gap of metric 75, a line starting
				// with a lowercase letter draws that row of the towers strip centred ('a' row 0,
				// 'c' row 2), and anything else is centred text.
				for ( int i = 0; HELP_TEXT_FULL[ scriptLine ][ i ].length() > 0; i++ ) {
					if ( HELP_TEXT_FULL[ scriptLine ][ i ].charAt( 0 ) == '-' ) {
						lineY += getScreenMetric( 75 );
					} else if ( HELP_TEXT_FULL[ scriptLine ][ i ].charAt( 0 ) >= 'a' && HELP_TEXT_FULL[ scriptLine ][ i ].charAt( 0 ) <= 'z' ) {
						int postX		= ( getScreenMetric( 0 ) - getScreenMetric( 16 ) ) / 2;
						g.setClip( postX, lineY, getScreenMetric( 16 ), getScreenMetric( 17 ) );
						g.drawImage( sprites[ SPRITE_TOWERS ], postX, lineY - getScreenMetric( 17 ) * ( HELP_TEXT_FULL[ scriptLine ][ i ].charAt( 0 ) - 'a' ), Graphics.LEFT | Graphics.TOP );
						lineY += getScreenMetric( 17 ) + 1;
					} else {
						drawTextCentered( g, lineY, HELP_TEXT_FULL[ scriptLine ][ i ] );
						lineY += getScreenMetric( 74 );
					}
				}
			}
			// Any direction or fire key turns the page; after page 24 the help returns to the main
			// menu and calls board.initBoard(), since the demo pages write into board.board. Code
			// 16 leaves at once.
			if(pendingKey == 14 || pendingKey == 12 || pendingKey == 13 ||pendingKey == 10 || pendingKey == 11) {
				scriptLine++;
				if ( scriptLine >= 25 ) {
					state = STATE_MAIN_MENU;
					ticker.resetStep();
		            board.initBoard();
				}
				scriptWait = scriptChar = 0;
			} else if ( pendingKey == 16 ) {
				state = STATE_MAIN_MENU;
				ticker.resetStep();
				board.initBoard();
				scriptWait = scriptChar = 0;
			}
			pendingKey = -1;
	    } else if ( state == STATE_INTRO ) {
	        // Pages advance on a key or after FRAME_LIMIT frames, which is 6 s at 100 ms per tick;
	        // after the third page, or after the first once introDone is set, play goes to the
	        // main menu.
	        int lineY = getScreenMetric( 73 );
	        for ( int i = 0; INTRO_TEXT[ scriptLine ][ i ].length() > 0; i++ ) {
	            if ( INTRO_TEXT[ scriptLine ][ i ].charAt( 0 ) == '-' ) {
	                lineY += getScreenMetric( 75 );
	            } else {
	                drawTextCentered( g, lineY, INTRO_TEXT[ scriptLine ][ i ] );
	                lineY += getScreenMetric( 74 );
	            }
	        }
	        if ( pendingKey == 14 || pendingKey == 12 || pendingKey == 13 || pendingKey == 10 || pendingKey == 11 || ticker.frames >= FRAME_LIMIT ) {
	            scriptLine++;
	            if ( scriptLine >= 3 || introDone ) {
					introDone = true;
	                state = STATE_MAIN_MENU;
	                menuPage = 0;
					ticker.resetStep();
	            }
				ticker.resetFrames();
	            pendingKey = -1;
	        }
		}

	}

	/**
	 * Advances the in-game states by one tick after board.update(). From STATE_NEXT_TURN, an
	 * onState(1) result of 2 ends the game: counts are compared for banner 9, 10 or 11 and
	 * STATE_RESULT follows. A result of 1 shows banner 5 or 6 by turn. Any other result calls
	 * onState(2) and moves to STATE_PICK for turn 1, or to a 20-tick CPU pause.
	 */
	public void updateState() {
	    board.update();
	    if ( state == STATE_NEXT_TURN ) {
			int result = board.onState( 1 );
			// A result of 1 leaves the state at STATE_NEXT_TURN, so onState(1) repeats once the effect
			// shown here has finished.
			if ( result == 2 ) {
				board.countBoth();

				if ( board.whiteCount > board.balance ) {
					effects.show( 9 );
				} else if ( board.balance > board.whiteCount ) {
					effects.show( 10 );
				} else {
					effects.show( 11 );
				}
				ticker.resetFrames();
				state = STATE_RESULT;
				pendingKey = -1;
			} else if ( result == 1 ) {
				if ( board.turn == -1 ) {
					effects.show( 5 );
				} else {
					effects.show( 6 );
				}
			} else {
				board.onState( 2 );
				ticker.resetFrames();
				pendingKey = -1;
				if ( board.turn == 1 ) {
					state = STATE_PICK;
				} else {
					delayFrames = 20;
					state = STATE_CPU_WAIT;
				}
			}
		} else if ( state == STATE_PICK ) {
	        // Fire starts a 24-tick blink of the chosen cell before the move is committed.
	        if ( pendingKey == 14 ) {
	            ticker.resetFrames();
	            countdownFrames = 24;
	            state = STATE_MOVE;
				stepCounter = 0;
	        } else if ( pendingKey == 10 || pendingKey == 11 || pendingKey == 12 || pendingKey == 13 ) {
				// 12 and 11 step to the previous candidate, 10 and 13 to the next; resetting
				// frames makes (frames & 4) zero, so the cursor shows at once after moving.
				if ( pendingKey == 12 || pendingKey == 11 ) {
					board.previousCandidate();
				} else {
					board.nextCandidate();
				}
	            ticker.resetFrames();
				pendingKey = -1;
			}
		} else if ( state == STATE_MOVE ) {
	        countdownFrames--;
	        if ( countdownFrames <= 0 ) {
				// A move that returns BONUS_FLAG shows banner 7 and toggles the player after
				// onState(3). Otherwise lastDelta picks a banner: 6 or more gives 3, 4 or 5 gives
				// 2, below 0 gives 4, and 0 to 3 gives none.
				if ( board.commitCursorMove() == ReversiEngine.BONUS_FLAG ) {
					board.onState( 3 );
					effects.show( 7 );
					board.togglePlayer();
				} else {
					board.onState( 3 );
					if ( board.lastDelta >= 6 ) {
						effects.show( 3 );
					} else if ( board.lastDelta >= 4 ) {
						effects.show( 2 );
					} else if ( board.lastDelta < 0 ) {
						effects.show( 4 );
					}
				}
	            state = STATE_RESOLVE;
	        }
	    } else if ( state == STATE_RESOLVE ) {
	        // scoreShown climbs 25 per tick and can pass the target: heading from 0 toward 60 it
	        // shows 25, 50 and 75, then the turn moves on.
	        if ( scoreShown < scoreTarget ) {
				scoreShown += 25;
	        } else {
				ticker.resetFrames();
	            state = STATE_NEXT_TURN;
				pendingKey = -1;
	        }
	    } else if ( state == STATE_CPU_WAIT ) {
	        delayFrames--;
	        if ( delayFrames <= 0 ) {
				// chooseMove picks the CPU move, which paint blinks at moveOrder[candidateIndex]
				// for 16 ticks before playBestMove plays it.
				board.chooseMove();
	            delayFrames = 16;
				ticker.resetFrames();
	            state = STATE_CPU_MOVE;
				stepCounter = 0;
	        }
		} else if ( state == STATE_CPU_MOVE ) {
	        delayFrames--;
	        if ( delayFrames <= 0 ) {
			    if ( board.playBestMove() == ReversiEngine.BONUS_FLAG ) {
					board.onState( 3 );
					effects.show( 8 );
					board.togglePlayer();
				} else {
					board.onState( 3 );
					// For the CPU, banner 4 covers a lastDelta of 6 or more as well as one below
					// 0.
					if ( board.lastDelta >= 6 || board.lastDelta < 0 ) {
						effects.show( 4 );
					}
				}
				ticker.resetFrames();
	            state = STATE_NEXT_TURN;
				pendingKey = -1;
	        }
		}
	}
	

	protected final void keyPressed( int key ) {
		// Codes from mapKeyCode are folded into the codes paint reads: 15 and 5 become 14, 4
		// becomes 12, 6 becomes 13, 2 becomes 10 and 8 becomes 11.
		pendingKey = mapKeyCode( key );

		// With the dialog open, the raw code is kept and the seed update and repaint are skipped.
		if ( confirmQuit ) {
			return;
		}
		// Code 16 during play opens the quit dialog instead of reaching the game states.
		if ( pendingKey == 16 && state >= STATE_NEXT_TURN && state <= STATE_CPU_MOVE ) {
			pendingKey = -1;
			confirmQuit = true;
		}
		// Every key on the first menu page feeds the cheat matcher, and a match sets all three
		// app.scores entries to 0.
		if ( state == STATE_MAIN_MENU && menuPage == 0 ) {			
			cheats.feed( pendingKey );
			if ( cheats.isMatched() ) {
				app.scores[ 0 ] = app.scores[ 1 ] = app.scores[ 2 ] = 0;
			}
		}
		if ( pendingKey == 15 || pendingKey == 5 ) {
			pendingKey = 14;
		} else if ( pendingKey == 4 ) {
			pendingKey = 12;
		} else if ( pendingKey == 6 ) {
			pendingKey = 13;
		} else if ( pendingKey == 2 ) {
			pendingKey = 10;
		} else if ( pendingKey == 8 ) {
			pendingKey = 11;
		}

    	advanceSeed( key );

		repaint();
	}

	public final void addScore( int points ) {
		// Raises the target that the resolve state counts scoreShown up to, and lifts
		// app.lastScore, shown as the top score, when it is passed.
		scoreTarget += points;
		if ( scoreTarget > app.lastScore ) {
			app.lastScore = scoreTarget;
		}
	}

    // Right-aligned number
    public final void drawNumber( Graphics g, int x, int y, int num ) {
        String s = String.valueOf( num );
        drawText( g, x - textWidth( s ), y, s );
    }

    // Index of a character in the font strip, -1 for a blank
    public final int glyphIndex( int c ) {
    	int glyph = 0;
        // Uppercase letters take glyphs 0 to 25 and digits 26 to 35, then punctuation; lowercase
        // letters and spaces fall through to -1.
        if ( c >= 'A' && c <= 'Z' ) glyph = c - 'A';
        else if ( c >= '0' && c <= '9' ) glyph = c - '0' + 26;
        else if ( c == '-' ) glyph = 36;
        else if ( c == ',' ) glyph = 37;
        else if ( c == '`' ) glyph = 38;
        else if ( c == '.' ) glyph = 39;
        else if ( c == '!' ) glyph = 40;
        else if ( c == '?' ) glyph = 41;
        else if ( c == ':' ) glyph = 42;
        else glyph = -1;
    	
    	return glyph;
    }
    
    public final void drawText( Graphics g, int x, int y, String s ) {
    	int
			glyph = 0;

		// On monochrome screens a white box one pixel larger than the text on each side goes
		// behind it.
		int spriteH = sprites[ SPRITE_FONT ].getHeight();
		
		if (isMonochrome()) {
			int tw = textWidth( s ) + 2;
			g.setColor( 0xffffff );
			g.setClip( x - 1, y - 1, tw, spriteH + 2 );
			g.fillRect( x - 1, y - 1, tw, spriteH + 2 );			
		}

        int i;
        for ( i = 0; i < s.length(); i++ ) {

			glyph = glyphIndex( s.charAt( i ) );

        	if ( glyph < 0 ) {
				x += getScreenMetric( 83 );
			} else {
				// getLayoutValue(0, n) gives glyph n's left x in the font strip, so the width is
				// the gap to the next entry; for 'C' that is entry 3 minus entry 2, and the strip
				// is drawn shifted left by entry 2 under a clip of that width.
				int width = getLayoutValue( 0, glyph + 1) - getLayoutValue( 0, glyph );
				g.setClip( x, y, width, spriteH );

				g.drawImage( sprites[ SPRITE_FONT ], x - getLayoutValue( 0, glyph ), y, Graphics.LEFT | Graphics.TOP );
				x += width;
	        }
        }
    }
	
    public final void drawTextCentered( Graphics g, int y, String str ) {
        // Centres on metric 2 by subtracting half the width from textWidth.
        drawText( g, getScreenMetric( 2 ) - textWidth( str ) / 2, y, str );
    }
    
    public final void drawTextRight( Graphics g, int x, int y, String str ) {
        drawText( g, x - textWidth( str ), y, str );
    }
    
    public final int textWidth( String s ) {
    	int
    		result = 0,
			glyph = 0;

        // Uses the same per-glyph widths and blank advance as drawText, so centred and
        // right-aligned text lines up with what is drawn.
        for ( int i = 0; i < s.length(); i++ ) {
			glyph = glyphIndex( s.charAt( i ) );
        	if ( glyph < 0 ) {
				result += getScreenMetric( 83 );
			} else {
				result += getLayoutValue( 0, glyph + 1 ) - getLayoutValue( 0, glyph );
			}
        }

        return result;
    }

	// Shift left, feeding in a 1 when the top two bits differ, then scramble
	public int nextSeed() {
		// (seed << 1) ^ seed is negative exactly when bits 31 and 30 of seed differ.
		int mod = ( ( seed << 1 ) ^ seed ) < 0 ? ( seed << 1 ) | 1 : seed << 1;
		
		seed = mod * 0x794f;
		
		// Zero would stay zero under the shift and multiply, so the start value replaces it.
		if (seed == 0) {
			seed = SEED_START;
		}
		
		return seed;		
	}

	public int nextRandomBelow( int mod ) {
		// Scales the top 16 bits of the next seed, 0 to 65535, into 0 to mod - 1: with mod 8 and
		// top bits 32768, (32768 * 8) >> 16 = 4. The final mask keeps 12 bits, so results stay in
		// that range for mod up to 4096.
		return ( ( ( ( ( nextSeed() >> 16 ) & 0xffff ) * mod ) >> 16 ) & 0xfff );
	}

	public void advanceSeed( int keyCode ) {
		// Called with 1 on every frame and with the raw key code on every press.
		seed += 123 + keyCode;
	}
}
